package unnamed;

import BelraLor.BelraLor_2;

/**
 * The program's integrity table: one row of 20 values, read as keys (GameCanvas guardKey0-7),
 * values (MainCanvas integrityCode8-13, Ghost tamperKey18-19) and tags (GameLogic
 * integrityTag14-17). A guarded method runs only while its constant equals its entry here.
 */
public final class ChecksumTable {

  public static final int[] keys = {
    36794, 22566, 48710, 12892, 23830, 16531, 22109, 57742,
    29670, 21980, 54452, 30274, 42619, 21018,
    22566, 21018, 24859, 25940,
    25940, 16120
  };
  public static final int[] values = keys;
  public static final int[] tags = keys;

  private final BelraLor_2 midlet;

  public ChecksumTable(final BelraLor_2 midlet) {
    this.midlet = midlet;
  }

  /**
   * The first start: the MIDlet creates the game, then shows its first screen.
   */
  public final void check() {
    midlet.createApp();
    midlet.resumeApp();
  }
}
