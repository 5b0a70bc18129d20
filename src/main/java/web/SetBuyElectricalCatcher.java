package web;

/**
 * Buys one catcher with rubies; answers "true" or a message.
 */
public class SetBuyElectricalCatcher extends BaseRequest.Text {
}
