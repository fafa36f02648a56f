// Stand-in for Zendesk's zendesk.commonui.UiConfig (not served): the request subject and tags
// handed to the support screen.
package zendesk.commonui;

import java.io.Serializable;
import java.util.ArrayList;

public class UiConfig implements Serializable {
    public final String subject;
    public final ArrayList<String> tags;

    public UiConfig(String subject, ArrayList<String> tags) {
        this.subject = subject;
        this.tags = tags;
    }
}
