package com.lhcit.game.api.connector;

/** Stand-in for the lhcit TianCity game SDK's IExitSdk (not served). */
public interface IExitSdk {
}
