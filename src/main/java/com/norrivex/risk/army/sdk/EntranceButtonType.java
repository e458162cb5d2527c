/*
 * Lists the SDK-owned pages reachable from the game's entrance buttons; the constant itself is
 * handed to the SDK.
 */
package com.norrivex.risk.army.sdk;

/**
 * Entrances into the platform SDK's own pages (head, wallet, withdraw, roulette, scratch card,
 * new-year event), reported through {@link AdSdk#onEntranceClick(EntranceButtonType)}.
 */
public enum EntranceButtonType {
    Head,
    MoneyCountBg,
    Withdraw,
    Roulette,
    ScratchCard,
    NewYear,
}
