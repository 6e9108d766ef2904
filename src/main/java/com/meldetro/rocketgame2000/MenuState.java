/*
 * Names each dialog or panel the main menu can show, where Normal means none is open.
 */
package com.meldetro.rocketgame2000;

enum MenuState {
    Normal,
    Exit,
    Sync,
    SyncGhost,
    SyncRunning,
    SyncGhostRunning,
    SyncSuccess,
    SyncSuccessPro,
    SyncSuccessReport,
    SyncError,
    Store,
    About,
    Pro,
    PurchaseSuccessful,
    PurchaseError,
    RestoreSuccessful,
    RestoreError,
    Settings
}
