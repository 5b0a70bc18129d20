package web;

/**
 * Reports a mock location; the server then tells it through UserSpoofDetection.
 */
public class SetUserSpoofMockLocation extends BaseRequest.Text {
}
