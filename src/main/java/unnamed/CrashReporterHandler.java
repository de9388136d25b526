/*
 * Handles uncaught exceptions by reaching the owner's service runtime monitor and making sure it
 * is ready. It then records the throwable in the monitor's error log under this handler's reporter
 * name.
 */
package unnamed;

public final class CrashReporterHandler implements Thread.UncaughtExceptionHandler {
   public final ServiceScope owner;
   public final String reporterName;

   public CrashReporterHandler(ServiceScope owner, String reporterName) {
      this.owner = owner;
      this.reporterName = reporterName;
   }

   /**
    * The method is synchronized on the handler, so crashes from several threads sharing one
    * handler are recorded one at a time.
    */
   @Override
   public final synchronized void uncaughtException(Thread thread, Throwable throwable) {
      Monitor monitor = ((ServiceRuntime)this.owner.service).monitor;
      ServiceRuntime.ensureReady(monitor);
      monitor.errors.record(throwable, this.reporterName);
   }
}
