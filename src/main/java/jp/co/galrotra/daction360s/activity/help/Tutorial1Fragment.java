package jp.co.galrotra.daction360s.activity.help;

import jp.co.galrotra.daction360s.R;

/**
 * The help page of the first tutorial.
 */
public class Tutorial1Fragment extends HelpPageFragment {

    public Tutorial1Fragment() {
        super(R.layout.fragment_tutorial1);
    }
}
