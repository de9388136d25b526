package tw.com.quariren.QUAVIVEL.service;

// Build scaffold, not part of the program: stands for RegistrationIntentService (push token, issue 19)
// until it joins the build; MainActivity starts it. Whoever brings that class in deletes this file.
public class RegistrationIntentService {
}
