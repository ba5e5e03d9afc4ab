package jp.co.galrotra.daction360s.activity.help;

import jp.co.galrotra.daction360s.R;

/**
 * The help page of the open-source licences.
 */
public class LicenseFragment extends HelpPageFragment {

    public LicenseFragment() {
        super(R.layout.fragment_license);
    }
}
