package utils;

/**
 * Splash's frame-animation holder; the splash declares one and never starts it.
 */
public class FasterAnimationsContainer {
}
