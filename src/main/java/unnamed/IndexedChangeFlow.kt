/*
 * Collects values in one of two modes set by the constructor. Mode 0 cancels and joins the
 * previously launched job, then launches a new one for each value, so a new value stops the work
 * started for the previous one. Mode 1 compares each incoming version array with the cached one
 * and emits the names whose versions changed. cacheState holds the running job in mode 0 and the
 * last snapshot in mode 1.
 */
package unnamed

class IndexedChangeFlow private constructor(
    val mode: Int,
    val cacheState : MutableRef,
    val downstream : ValueCollector,
    val scopeOrNames: Any?,
    val direction: Any?,
) : ValueCollector {

    constructor(cacheState: MutableRef, scope : TaskScope, direction: TransformSource, cacheStateShared: ValueCollector): this(0, cacheState, cacheStateShared, scope, direction);

   constructor(cacheState: MutableRef, downstream: ValueCollector, names: Array<String>, direction: IntArray): this(1, cacheState, downstream, names, direction);

        suspend fun collectChangedKeys(current: IntArray): Any? {
            val names = scopeOrNames as Array<String>;
            // The first snapshot emits every name, because there is nothing to compare it with.
            if (cacheState.value == null) {
                downstream.emit(names.toSet());
            } else {
                val direction = direction as IntArray;
                val changedKeys : MutableList<String> = ArrayList();

                // collect the names whose version changed
                for (i in names.indices) {
                    val table = names[i]
                    val states = checkNotNull(cacheState.value) as IntArray
                    // direction maps each name to its slot in the version array; for example,
                    // direction[2] = 5 compares index 5 for names[2].
                    val fi = direction[i]
                    if (states[fi] != current[fi]) {
                        changedKeys.add(table)
                    }
                }
                // Nothing is emitted when no version changed.
                if (changedKeys.isNotEmpty()) {
                    downstream.emit(changedKeys.toSet())
                }
            }
            // make current snapshot the latest
            cacheState.value = current
            return Unit;
        }

    override suspend fun emit(param: Any?) {
        when (mode) {
            0 -> {
                val handoff = cacheState.value as JobHandle?
                if (handoff != null) {
                    handoff.cancel(ChildCancellation("Child of the scoped flow was cancelled"))
                    handoff.join()
                }

                val scope = scopeOrNames as TaskScope;
                val api = direction as TransformSource;

                cacheState.value = CommonOps.launchWithDefaults(scope, null, LaunchStart.UNDISPATCHED,
                    LatestCollectTask(api, downstream, param, null), 1)

            } else -> {
                collectChangedKeys(param as IntArray)
            }
        }
    }


}
