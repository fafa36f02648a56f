// Stand-in for Zendesk's RequestListActivity (the help-center service is not rebuilt): a plain
// screen that names the request subject and tags it was opened with.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import zendesk.commonui.UiConfig;

public class RequestListActivity extends Activity {
    private static final String EXTRA_CONFIG = "request_config";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public void show(Context context, UiConfig config) {
            context.startActivity(new Intent(context, RequestListActivity.class).putExtra(EXTRA_CONFIG, config));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiConfig config = (UiConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        TextView text = new TextView(this);
        text.setText("Support requests\n" + config.subject + "\n" + TextUtils.join(", ", config.tags));
        setContentView(text);
    }
}
