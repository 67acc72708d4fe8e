/*
 * Base for login-area fragments: a session found active on resume closes the host activity, and
 * close returns RESULT_OK and falls back to the search screen if the activity is alone in its
 * task.
 */
package cl.recorrido.booking.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.util.RequestErrorHandler;

public class LoginBaseFragment extends BaseFragment implements RequestErrorHandler {

    public FrameLayout progressBar;
    public String textInvalidMail, textInvalidPassword;


    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }

    @Override
    public boolean isDrawerUsed() {
        return true;
    }

    protected void close(){
        if( getActivity() != null ) {
            // If this activity is the task root, finishing it would leave the task empty, so the
            // search screen is started first.
            if( getActivity().isTaskRoot() )
                startActivity(new Intent(getActivity(), SearchAct_.class));
            Intent clientIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, clientIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(apiService.isSessionActive()){
            getActivity().finish();
        }
    }

    @Override
    public void showRequestError(String error) {
        showError(error);
    }

    protected void visibleProgress(boolean visibility){
        // Skipped when the fragment is not visible; progressBar must be bound whenever it is.
        if(isVisible()){
            progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }
}
