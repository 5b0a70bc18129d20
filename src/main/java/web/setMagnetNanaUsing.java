package web;

/**
 * Uses one magnet; answers "true" or a message.
 */
public class setMagnetNanaUsing extends BaseRequest.Text {
}
