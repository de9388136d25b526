/*
 * Relays load and media-period events from one child source to a parent host, translating them
 * into the parent's window index, period id and media times. Each forward method first calls
 * shouldForwardEvent, which drops events whose period the parent cannot map. Otherwise it replaces
 * the cached event and session dispatchers whenever their window or period no longer matches.
 * adjustWindowTimes then remaps the load's start and end times, and a task carrying the adjusted
 * data is posted on the primary dispatcher. The two cached dispatchers are mutable state shared by
 * every call on this forwarder.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;

public final class EventForwarder implements SourceEventListener, SessionEventListener {
   /**
    * Dispatcher for the parent's event listeners, stamped with the last mapped window index and
    * period; a new one replaces it whenever that mapping changes.
    */
   public ListenerDispatcher currentPrimary;
   /**
    * Plays the same role for the parent's session listeners and is refreshed alongside
    * currentPrimary by shouldForwardEvent.
    */
   public ListenerDispatcher currentSecondary;

   /**
    * Identifies this child in every mapping call made to the parent.
    */
   public final Object key;

   public final ChildSourceHost parent;

   public EventForwarder(ChildSourceHost parent, Object key) {
      this.parent = parent;
      this.currentPrimary = parent.createDispatcher(null);
      ListenerDispatcher sessionDispatcher = parent.sessionDispatcher;
      // Starts at window 0 with no period; the first forwarded event rebuilds it if that does not
      // match the mapped values.
      this.currentSecondary = new ListenerDispatcher(sessionDispatcher.listeners, 0, null);
      this.key = key;
   }

   @Override
   public final void forwardMediaPeriodCreated(final int windowIndex, final PeriodId mediaPeriodId, final LoadData mediaLoadData) {
      if (this.shouldForwardEvent(windowIndex, mediaPeriodId)) {
         ListenerDispatcher dispatcher = this.currentPrimary;
         LoadData adjusted = this.adjustWindowTimes(mediaLoadData, mediaPeriodId);
         // getClass() fails fast with NullPointerException if the dispatcher is null.
         dispatcher.getClass();
         dispatcher.post(new DispatchTask(13, dispatcher, adjusted));
      }

   }

   @Override
   public final void forwardMediaPeriodReleased(final int windowIndex, final PeriodId mediaPeriodId, final LoadData mediaLoadData) {
      if (this.shouldForwardEvent(windowIndex, mediaPeriodId)) {
         ListenerDispatcher dispatcher = this.currentPrimary;
         LoadData adjusted = this.adjustWindowTimes(mediaLoadData, mediaPeriodId);
         // Uses the period already mapped into the dispatcher, not the child's id. getClass()
         // throws if that period is null, as it is when the event arrived without a period id.
         PeriodId dispatcherPeriodId = dispatcher.periodId;
         dispatcherPeriodId.getClass();
         dispatcher.post(new PeriodDispatchTask(dispatcher, dispatcherPeriodId, adjusted, 8));
      }

   }

   @Override
   public final void forwardLoadCanceled(final int windowIndex, final PeriodId mediaPeriodId, final RequestKey loadEventInfo, final LoadData mediaLoadData, final int retryCount) {
      if (this.shouldForwardEvent(windowIndex, mediaPeriodId)) {
         ListenerDispatcher dispatcher = this.currentPrimary;
         LoadData adjusted = this.adjustWindowTimes(mediaLoadData, mediaPeriodId);
         dispatcher.getClass();
         dispatcher.post(new LoadRetryDispatchTask(dispatcher, loadEventInfo, adjusted, retryCount));
      }

   }

   @Override
   public final void forwardLoadCompleted(final int windowIndex, final PeriodId mediaPeriodId, final RequestKey loadEventInfo, final LoadData mediaLoadData) {
      if (this.shouldForwardEvent(windowIndex, mediaPeriodId)) {
         ListenerDispatcher dispatcher = this.currentPrimary;
         LoadData adjusted = this.adjustWindowTimes(mediaLoadData, mediaPeriodId);
         dispatcher.getClass();
         // Posts the same task type as forwardLoadStarted; the two differ only in the trailing 0
         // versus 1.
         dispatcher.post(new LoadDispatchTask(dispatcher, loadEventInfo, adjusted, 0));
      }

   }

   @Override
   public final void forwardLoadError(final int windowIndex, final PeriodId mediaPeriodId, final RequestKey loadEventInfo, final LoadData mediaLoadData, final IOException error, final boolean wasCanceled) {
      if (this.shouldForwardEvent(windowIndex, mediaPeriodId)) {
         ListenerDispatcher dispatcher = this.currentPrimary;
         LoadData adjusted = this.adjustWindowTimes(mediaLoadData, mediaPeriodId);
         dispatcher.getClass();
         dispatcher.post(new LoadErrorDispatchTask(dispatcher, loadEventInfo, adjusted, error, wasCanceled));
      }

   }

   @Override
   public final void forwardLoadStarted(final int windowIndex, final PeriodId mediaPeriodId, final RequestKey loadEventInfo, final LoadData mediaLoadData) {
      if (this.shouldForwardEvent(windowIndex, mediaPeriodId)) {
         ListenerDispatcher dispatcher = this.currentPrimary;
         LoadData adjusted = this.adjustWindowTimes(mediaLoadData, mediaPeriodId);
         dispatcher.getClass();
         dispatcher.post(new LoadDispatchTask(dispatcher, loadEventInfo, adjusted, 1));
      }

   }

   // Maps the child's window and period to the parent's and refreshes the dispatchers when they changed.
   public final boolean shouldForwardEvent(int windowIndex, PeriodId mediaPeriodId) {
      PeriodId mappedPeriodId;
      ListenerDispatcher dispatcher;
      boolean unchanged;
      // A null period marks a window-level event, which is forwarded without any period mapping.
      if (mediaPeriodId != null) {
         PeriodId resolved = this.parent.mapPeriodId(this.key, mediaPeriodId);
         if (resolved == null) {
            // The parent has no counterpart for this period, so the event is dropped and both
            // dispatchers stay as they were.
            return false;
         }

         mappedPeriodId = resolved;
      } else {
         mappedPeriodId = null;
      }

      ChildSourceHost host = this.parent;
      int mappedWindowIndex = host.mapWindowIndex(windowIndex, this.key);
      dispatcher = this.currentPrimary;
      // Objects.equals is used because either period may be null.
      if (dispatcher.windowIndex == mappedWindowIndex && Objects.equals(dispatcher.periodId, mappedPeriodId)) {
         unchanged = true;
      } else {
         unchanged = false;
      }

      if (!unchanged) {
         ListenerDispatcher eventDispatcher = host.eventDispatcher;
         // Builds a fresh dispatcher over the parent's event listeners so they receive the mapped
         // window and period.
         this.currentPrimary = new ListenerDispatcher(eventDispatcher.listeners, mappedWindowIndex, mappedPeriodId);
      }

      dispatcher = this.currentSecondary;
      // Checked on its own rather than tied to the primary, because the two dispatchers start from
      // different initial states.
      if (dispatcher.windowIndex != mappedWindowIndex || !Objects.equals(dispatcher.periodId, mappedPeriodId)) {
         ListenerDispatcher sessionDispatcher = host.sessionDispatcher;
         this.currentSecondary = new ListenerDispatcher(sessionDispatcher.listeners, mappedWindowIndex, mappedPeriodId);
      }

      return true;
   }

   /**
    * Maps both start and end times through the parent. If start 1000 maps to 6000 and end 2000
    * maps to 7000, a new LoadData with 6000 and 7000 is returned. If both map to themselves, the
    * same instance comes back and nothing is allocated.
    */
   public final LoadData adjustWindowTimes(LoadData mediaLoadData, PeriodId mediaPeriodId) {
      long time = mediaLoadData.startTimeMs;
      ChildSourceHost host = this.parent;
      Object childKey = this.key;
      long startTime = host.mapMediaTime(childKey, time);
      time = mediaLoadData.endTimeMs;
      time = host.mapMediaTime(childKey, time);
      return startTime == mediaLoadData.startTimeMs && time == mediaLoadData.endTimeMs ? mediaLoadData : new LoadData(mediaLoadData.dataType, mediaLoadData.trackType, (TrackFormat)mediaLoadData.format, mediaLoadData.selectionReason, mediaLoadData.selectionData, startTime, time);
   }
}
