/*
 * Bundles many small callbacks into one ObjectFunction, and the integer kind fixed at construction
 * chooses which one runs. Each call to invoke casts its single argument, and the receiver and
 * payload captured in the constructor, to the types that kind expects, then runs that body. The
 * bodies report a deferred value's outcome to continuations or listeners, insert entities through
 * DAO insert adapters, update workspec rows, remove listeners, callbacks or jobs from their
 * owners, and carry out route navigation steps. Most bodies return UnitResult.INSTANCE, and a few
 * return a computed value or null.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

import okhttp3.internal.cache.DiskLruCache;

public final class SwitchingCallback implements ObjectFunction {
    // Selects which of the callback bodies in invoke runs.
    public final int kind;
    /**
     * The object the selected body acts on or passes along, such as an entity to insert, a
     * listener, a task or an id; its type depends on kind.
     */
    public final Object payload;
    /**
     * The object whose state or methods the selected body uses, such as a DAO, a deferred value, a
     * host or a tracker; it is cast according to kind.
     */
    public final Object receiver;

    /**
     * Fixes kind to 1, so invoke reports the deferred value's outcome to this listener.
     */
    public SwitchingCallback(CompletionListener listener, DeferredValue deferred) {
        this.kind = 1;
        this.payload = listener;
        this.receiver = deferred;
    }

    /**
     * The argument's meaning depends on kind: an error or null for the completion cases, a
     * database connection for the insert and update cases, or a builder, entry or factory
     * elsewhere. An argument of the wrong type fails with ClassCastException.
     */
    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                Throwable error = (Throwable) p0;
                DeferredValue deferred = (DeferredValue) this.receiver;
                ContinuationHandle continuation = (ContinuationHandle) this.payload;
                // getClass() here only forces a NullPointerException if the deferred value is
                // null, before any continuation is touched.
                deferred.getClass();
                if (error != null) {
                    // A CancellationException cancels the continuation instead of resuming it, and
                    // other errors resume it with the error. A null error means success, so the
                    // completed value is read.
                    if (error instanceof CancellationException) {
                        ((CancellableJob) continuation).cancelWithCause((CancellationException) error);
                    } else {
                        ((ResumableContinuation) continuation).resumeWithError(error);
                    }
                } else {
                    ((ResumableContinuation) continuation).resumeWithValue(deferred.getCompleted());
                }
                return UnitResult.INSTANCE;
            case 1:
                Throwable error2 = (Throwable) p0;
                CompletionListener listener = (CompletionListener) this.payload;
                DeferredValue deferred2 = (DeferredValue) this.receiver;
                if (error2 != null) {
                    // Uses the same three-way split as case 0: cancellation, failure, or success
                    // with the completed value when the error is null.
                    if (error2 instanceof CancellationException) {
                        listener.onCancelled();
                    } else {
                        listener.onFailure(error2);
                    }
                } else {
                    listener.onSuccess(deferred2.getCompleted());
                }
                return UnitResult.INSTANCE;
            case 2:
                // Inserts the captured entity through the receiver DAO's insert adapter on the
                // given connection; cases 10, 13, 15 and 16 and the default case do the same for
                // other DAOs.
                DbConnection connection = (DbConnection) p0;
                ((RecordDao) this.receiver).insertAdapter.insert(connection, (RecordEntity) this.payload);
                return UnitResult.INSTANCE;
            case 3:
                // Passes the cache, the editor and the argument (cast to IOException) to the
                // editor's static helper and returns its result unchanged.
                return DiskLruCache.Editor.a((DiskLruCache) this.receiver, (DiskLruCache.Editor) this.payload, (IOException) p0);
            case 4:
                ((ListenerHost) this.receiver).listeners.remove((HostListener) this.payload);
                return UnitResult.INSTANCE;
            case 5:
                HandlerOwner handlerOwner = (HandlerOwner) this.receiver;
                // Removes the captured task from the owner's handler callbacks.
                handlerOwner.handler.removeCallbacks((PendingTask) this.payload);
                return UnitResult.INSTANCE;
            case 6:
                ValueSink sink = (ValueSink) p0;
                EntryWriter writer = (EntryWriter) this.receiver;
                String value = (String) this.payload;
                // The value is stored under the fixed key before the writer receives the sink;
                // this body returns null rather than UnitResult.
                sink.put(EntryWriter.KEY, value);
                writer.write(sink, value);
                return null;
            case 7:
                RouteNode node = (RouteNode) this.receiver;
                RouteController controller = ((RouteControllerHolder) this.payload).controller;
                RouteOptionsBuilder builder = (RouteOptionsBuilder) p0;
                builder.getClass();
                RouteOptions options = builder.options;
                // Both codes are reset to 0 before any target is chosen, whatever the node type.
                options.entryCode = 0;
                options.exitCode = 0;
                // Only graph nodes can get a target. If walking the sequence never meets the
                // current node's parent, the target becomes the id of the last node in the
                // sequence generated from the controller's graph. Meeting the parent leaves the
                // builder's target unset.
                if (node instanceof RouteGraph) {
                    int defaultId = RouteNode.DEFAULT_ID;
                    Iterator nodes = SequenceUtils.generate(new SwitchingFunction(11), node).iterator();
                    // Walk the chain from the node until it meets the parent of the current node.
                    while (true) {
                        if (!nodes.hasNext()) {
                            int groupId = RouteGraph.GROUP_ID;
                            RouteGraph graph = controller.graph;
                            // The graph must be set on the controller first; otherwise the throw
                            // helper reports the missing graph.
                            if (graph == null) {
                                Errors.throwIllegalState("You must call setGraph() before calling getGraph()");
                                return null;
                            }
                            Iterator graphNodes = SequenceUtils.generate(new SwitchingFunction(12), graph).iterator();
                            if (!graphNodes.hasNext()) {
                                Errors.throwNoElement("Sequence is empty.");
                                return null;
                            }
                            // Advances through the whole sequence and keeps only the final
                            // element; for a sequence A, B, C the target is C's id.
                            Object last = graphNodes.next();
                            while (graphNodes.hasNext()) {
                                last = graphNodes.next();
                            }
                            builder.targetId = ((RouteNode) last).info.id;
                            builder.targetSet = true;
                            break;
                        }
                        RouteNode next = (RouteNode) nodes.next();
                        RouteNode current = controller.currentNode();
                        if (ObjectChecks.areEqual(next, current != null ? current.parent : null)) {
                            break;
                        }
                    }
                }
                return UnitResult.INSTANCE;
            case 8:
                RouteEntry entry = (RouteEntry) p0;
                RouteNavigator navigator = (RouteNavigator) this.receiver;
                NavigateOptions navigateOptions = (NavigateOptions) this.payload;
                entry.getClass();
                EntryArguments arguments = entry.arguments;
                RouteNode entryNode = entry.node;
                if (entryNode == null) {
                    entryNode = null;
                }
                // Returns null when the entry has no node or when the navigator resolves nothing.
                if (entryNode != null) {
                    RouteNode resolved = navigator.resolve(entryNode, arguments.snapshot(), navigateOptions);
                    if (resolved != null) {
                        // If resolution yields the same node, the original entry is reused.
                        // Otherwise a new entry is created for the resolved node, with the entry's
                        // arguments merged into it.
                        if (resolved.equals(entryNode)) {
                            return entry;
                        }
                        return navigator.state().createEntry(resolved, resolved.mergeArguments(arguments.snapshot()));
                    }
                }
                return null;
            case 9:
                CancellableJob job = (ChildJob) this.receiver;
                CompletionTarget target = (CompletionTarget) this.payload;
                // Cancels the receiver job before delivering the outcome to the target.
                job.cancel(null);
                target.complete((Outcome) p0);
                return UnitResult.INSTANCE;
            case 10:
                DbConnection connection2 = (DbConnection) p0;
                ((EntryDao) this.receiver).insertAdapter.insert(connection2, (EntryEntity) this.payload);
                return UnitResult.INSTANCE;
            case 11:
                Throwable error3 = (Throwable) p0;
                List<ContinuationHandle> list = (List) this.receiver;
                AwaiterGroup group = (AwaiterGroup) this.payload;
                // Every waiting continuation gets the same result: the error, or UnitResult on
                // success.
                if (error3 != null) {
                    for (ContinuationHandle waiting : list) {
                        ((ResumableContinuation) waiting).resumeWithError(error3);
                    }
                } else {
                    for (ContinuationHandle waiting2 : list) {
                        ((ResumableContinuation) waiting2).resumeWithValue(UnitResult.INSTANCE);
                    }
                }
                // The resumed continuations are removed from the group only afterwards; the
                // removal holds the group's lock, while the resuming above does not.
                synchronized (group.lock) {
                    group.awaiters.removeAll(list);
                }
                return UnitResult.INSTANCE;
            case 12:
                ValueFactory factory = (ValueFactory) p0;
                HashMap hashMap = (HashMap) this.receiver;
                CreationContext context = (CreationContext) this.payload;
                factory.getClass();
                // The factory is the map key, and its FieldPair supplies the two extra arguments
                // to create. A missing entry is reported as a required value that was null.
                Object obj = hashMap.get(factory);
                if (obj != null) {
                    FieldPair pair = (FieldPair) obj;
                    return factory.create(context, pair.first, pair.second);
                }
                Errors.throwRequiredNull("Required value was null.");
                return null;
            case 13:
                DbConnection connection3 = (DbConnection) p0;
                ((ItemDao) this.receiver).insertAdapter.insert(connection3, (ItemEntity) this.payload);
                return UnitResult.INSTANCE;
            case 14:
                JobTracker tracker = (JobTracker) this.receiver;
                CancellableJob trackedJob = (CancellableJob) this.payload;
                // Removes the job from the tracker's active jobs while holding the tracker's lock.
                synchronized (tracker.lock) {
                    tracker.activeJobs.remove(trackedJob);
                }
                return UnitResult.INSTANCE;
            case 15:
                DbConnection connection4 = (DbConnection) p0;
                ((RowDao) this.receiver).insertAdapter.insert(connection4, (RowEntity) this.payload);
                return UnitResult.INSTANCE;
            case 16:
                DbConnection connection5 = (DbConnection) p0;
                ((NoteDao) this.receiver).insertAdapter.insert(connection5, (NoteEntity) this.payload);
                return UnitResult.INSTANCE;
            case 17:
                DbConnection connection6 = (DbConnection) p0;
                WorkState state = (WorkState) this.receiver;
                String id = (String) this.payload;
                // Placeholder 1 takes the state as an integer, and placeholder 2 takes the row id.
                DbStatement statement = connection6.prepare("UPDATE workspec SET state=? WHERE id=?");
                int changed;
                try {
                    statement.bindLong(1, JsonTextParser.stateToInt(state));
                    statement.bindText(2, id);
                    statement.step();
                    // The changed-row count is read right after step and before the statement
                    // closes, and it is returned as the result.
                    changed = ConnectionUtils.getChangedRowCount(connection6);
                } finally {
                    // Closing in finally releases the statement even if binding or stepping
                    // throws.
                    statement.close();
                }
                return changed;
            case 18:
                DbConnection connection7 = (DbConnection) p0;
                OutputData data = (OutputData) this.receiver;
                String id2 = (String) this.payload;
                DbStatement statement2 = connection7.prepare("UPDATE workspec SET output=? WHERE id=?");
                try {
                    OutputData empty = OutputData.EMPTY;
                    // The output data is serialized to bytes and stored as a blob in the output
                    // column.
                    statement2.bindBlob(1, DataSerializer.toByteArray(data));
                    statement2.bindText(2, id2);
                    statement2.step();
                } finally {
                    statement2.close();
                }
                return UnitResult.INSTANCE;
            default:
                // Any kind not matched above, including out-of-range values, ends here and inserts
                // a mark entity.
                DbConnection connection8 = (DbConnection) p0;
                MarkDao markDao = (MarkDao) this.receiver;
                markDao.insertAdapter.insert(connection8, (MarkEntity) this.payload);
                return UnitResult.INSTANCE;
        }
    }

    /**
     * General constructor: the first object becomes receiver and the second becomes payload. kind
     * is not checked, so an unknown value runs the default body.
     */
    public SwitchingCallback(int i, Object obj, Object obj2) {
        this.kind = i;
        this.receiver = obj;
        this.payload = obj2;
    }
}
