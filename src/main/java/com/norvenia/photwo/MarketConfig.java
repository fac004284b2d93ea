/*
 * Fixes the target market to Play for any code that reads this constant.
 */
package com.norvenia.photwo;

import settings.Market;

public final class MarketConfig {
    public static final Market market = Market.Play;
}
