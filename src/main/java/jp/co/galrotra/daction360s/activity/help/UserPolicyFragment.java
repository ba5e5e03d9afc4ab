package jp.co.galrotra.daction360s.activity.help;

import jp.co.galrotra.daction360s.R;

/**
 * The help page of the privacy policy.
 */
public class UserPolicyFragment extends HelpPageFragment {

    public UserPolicyFragment() {
        super(R.layout.fragment_user_policy);
    }
}
