package jp.co.galrotra.daction360s.activity.help;

import jp.co.galrotra.daction360s.R;

/**
 * The help page of the third tutorial.
 */
public class Tutorial3Fragment extends HelpPageFragment {

    public Tutorial3Fragment() {
        super(R.layout.fragment_tutorial3);
    }
}
