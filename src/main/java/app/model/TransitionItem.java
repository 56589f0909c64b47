/*
 * Pairs a transition url with an integer position; both are set in the constructor and can be
 * replaced by setters.
 */
package app.model;

public class TransitionItem {

    public String url;
    public int position;

    public TransitionItem(String url, int position) {
        this.url =url;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUrl(String defaultUrl) {
        this.url = defaultUrl;
    }
}
