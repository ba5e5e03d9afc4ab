package jp.co.galrotra.daction360s.activity.help;

import jp.co.galrotra.daction360s.R;

/**
 * The help page of the second tutorial.
 */
public class Tutorial2Fragment extends HelpPageFragment {

    public Tutorial2Fragment() {
        super(R.layout.fragment_tutorial2);
    }
}
