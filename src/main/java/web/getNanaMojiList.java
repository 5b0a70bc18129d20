package web;

/**
 * The nanamojis the user received: JSON list of Emoji.
 */
public class getNanaMojiList extends BaseRequest.Text {
}
