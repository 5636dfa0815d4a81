/*
 * Options menu shared by the activities that extend this class. It inflates R.menu.main and gives
 * the init item an InitActionProvider only when the running activity is MainActivity; in any other
 * activity it disables that item. The information item starts HelpActivity and the printer-setting
 * item starts PrinterSettingActivity.
 */
package jp.co.zalrerex.LabelPrintForBrother;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.SampleAPP.HelpActivity;

public class LPBaseActivity extends Activity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The check compares fully qualified class names as strings, so renaming or moving
        // MainActivity would leave the init item disabled everywhere.
        if (LPBaseActivity.this.getComponentName().getClassName()
                .equals("jp.co.zalrerex.LabelPrintForBrother.MainActivity")) {
            // Requires the application object to be a CommonInfo; otherwise this cast throws.
            menu.findItem(R.id.action_init).setActionProvider(
                    new InitActionProvider(this, (CommonInfo) LPBaseActivity.this.getApplication()));
        } else {
            menu.findItem(R.id.action_init).setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items fall through, so the init item reaches its InitActionProvider.
        switch (item.getItemId()) {
        case R.id.action_information:
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        case R.id.action_printer_setting:
            startActivity(new Intent(this, PrinterSettingActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
