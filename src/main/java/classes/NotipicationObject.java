/*
 * Holds one notification's data: type, read marker, creation date, text, image file, and the user
 * and parameter it refers to (ActionOnUserID, ActionOnParamID, ActionOnParamName). Every field is
 * a String with a plain getter and setter. With only the implicit no-argument constructor,
 * instances start with every field null and are filled one field at a time.
 */
package classes;

public class NotipicationObject {
    String ActionOnParamID;

    public String getActionOnParamName() {
        return ActionOnParamName;
    }

    public void setActionOnParamName(String actionOnParamName) {
        ActionOnParamName = actionOnParamName;
    }

    String ActionOnParamName;
    public String getNotificationType() {
        return NotificationType;
    }

    public void setNotificationType(String notificationType) {
        NotificationType = notificationType;
    }

    String NotificationType;
    /**
     * The read marker is a String, not a boolean, so checking it means comparing its text with
     * equals.
     */
    public String getNotificationRead() {
        return NotificationRead;
    }

    public void setNotificationRead(String notificationRead) {
        NotificationRead = notificationRead;
    }

    String NotificationRead;
    public String getActionOnUserID() {
        return ActionOnUserID;
    }

    public void setActionOnUserID(String actionOnUserID) {
        ActionOnUserID = actionOnUserID;
    }

    String ActionOnUserID;

    public String getActionOnParamID() {
        return ActionOnParamID;
    }

    public void setActionOnParamID(String actionOnParamID) {
        ActionOnParamID = actionOnParamID;
    }

    /**
     * CreationDate is kept as raw text, so sorting by it as a String is only chronological if the
     * stored format sorts that way.
     */
    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getImageFile() {
        return ImageFile;
    }

    public void setImageFile(String imageFile) {
        ImageFile = imageFile;
    }

    String CreationDate;
    String Text;
    String ImageFile;

}
