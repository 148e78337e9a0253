/*
 * Holds one animation sequence as an ordered list of frame indices, filled by SpriteAnimation.
 */
package unnamed;

public final class AnimSequence {
  int[] frames;
}
