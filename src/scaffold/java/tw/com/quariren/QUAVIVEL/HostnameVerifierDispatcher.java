package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for HostnameVerifierDispatcher (issue 23), which
// RecordMainActivity imports, until its helpers exist and the class joins the build; whoever brings
// that class in deletes this file.
public final class HostnameVerifierDispatcher {
}
