package jp.co.zalrerex.LabelPrintForBrother;

import android.app.Activity;
import android.view.Menu;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;

public class LPBaseActivity extends Activity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Only MainActivity gets the init provider; every other subclass shows the item disabled.
        // The match is on the full class name string, so renaming or moving MainActivity disables
        // it.
        if (LPBaseActivity.this.getComponentName().getClassName()
                .equals("jp.co.zalrerex.LabelPrintForBrother.MainActivity")) {
            // The cast requires the application class to be CommonInfo.
            menu.findItem(R.id.action_init).setActionProvider(
                    new InitActionProvider(this, (CommonInfo) LPBaseActivity.this.getApplication()));
        } else {
            menu.findItem(R.id.action_init).setEnabled(false);
        }

        return true;
    }

}
