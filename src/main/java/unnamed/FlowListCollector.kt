/*
 * Puts the start path in a queue, then recursively walks each child listed under it, emitting into
 * the scope.
 */
package unnamed

class FlowListCollector(
    val start: TreePath,
    val expander: TreeSource,
    val concurrent: Boolean,
) : suspend (ResultScope) -> Unit {
    override suspend fun invoke(scope: ResultScope) {
        val queue = NodeDeque<TreePath>()
        queue.addLast(start)
        for (node in expander.list(start)) {
            TreeWalks.visitRecursively(scope, expander, queue, node as TreePath, concurrent, false)
        }
    }

}
