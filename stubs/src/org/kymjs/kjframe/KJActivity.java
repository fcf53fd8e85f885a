// Stand-in for the KJFrame app framework (org.kymjs.kjframe): a page that also switches fragments in a container.
package org.kymjs.kjframe;

import android.app.FragmentTransaction;
import android.os.Bundle;

import org.kymjs.kjframe.ui.KJFragment;

public abstract class KJActivity extends SupportActivity {
    public KJActivity aty;
    private KJFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        aty = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the target fragment in the container and hides the one shown before; each fragment is added once.
     */
    public void changeFragment(int containerId, KJFragment targetFragment) {
        if (targetFragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
        } else {
            transaction.add(containerId, targetFragment);
        }
        currentFragment = targetFragment;
        transaction.commit();
    }
}
