package settings;

/**
 * The store a build is made for; MarketConfig names the one this build targets.
 */
public enum Market {
    Play,
    Amazon
}
