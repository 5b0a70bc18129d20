package web;

/**
 * Uses one battery for one more catcher; answers "true" or a message.
 */
public class setBatteryNanaUsing extends BaseRequest.Text {
}
