package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for MainNavigationViewOnNavigationItemSelectedListener (issue 6) until its
// first-commit file joins the build, with the constructor and setter the drawer screens call; whoever brings it in deletes this file.
public class MainNavigationViewOnNavigationItemSelectedListener implements com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener {
    public MainNavigationViewOnNavigationItemSelectedListener(android.app.Activity activity, String hospital, tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable oauthParcelable) {
    }

    public void setOauthParcelable(tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable oauthParcelable) {
    }

    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item) {
        return false;
    }
}
