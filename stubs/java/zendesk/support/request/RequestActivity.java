// Stand-in for Zendesk's RequestActivity (not served): only its builder of the request settings.
package zendesk.support.request;

import java.util.ArrayList;
import java.util.Arrays;

import zendesk.commonui.UiConfig;

public class RequestActivity {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String mSubject;
        private final ArrayList<String> mTags = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            mSubject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            mTags.addAll(Arrays.asList(tags));
            return this;
        }

        public UiConfig config() {
            return new UiConfig(mSubject, mTags);
        }
    }
}
