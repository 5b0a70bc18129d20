package classes;

/**
 * One chat message. date is "dd/MM/yyyy'T'HH:mm:ss" in GMT; urlImage is a local path or an http
 * URL for a picture message and null for a text message; me marks the user's own messages.
 */
public class ChatItem {

    String name, urlImage, date, text, id;

    boolean me;

    public ChatItem() {
    }

    public ChatItem(String name, String urlImage, String date, String text, String id, boolean me) {
        this.name = name;
        this.urlImage = urlImage;
        this.date = date;
        this.text = text;
        this.id = id;
        this.me = me;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}
