/*
 * Resolves the chain of jump hosts a shell data source must pass through, and rejects chains that
 * loop. buildChain follows getJumpThroughHost from the origin until it reaches a source with none,
 * and isInChain tests membership in that result. Each error uses one of three stored message
 * formats, filled with the origin and the hops involved.
 */
package com.lannevan.core.shell.datasource;

import com.lannevan.core.api.ApiException;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;

class JumpHostChain implements Serializable {
  
  private static final long serialVersionUID = 1L;
  private ShellDataSource origin;
  private static final String[] MESSAGES;

  static {
    MESSAGES = new String[] { decode(""), decode(""), decode("") };
  }

  // Restores a message that is stored in masked form.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 124;
          break;
        case 1:
          mask = 123;
          break;
        case 2:
          mask = 83;
          break;
        case 3:
          mask = 26;
          break;
        default:
          mask = 26;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
  
  JumpHostChain(ShellDataSource origin) {
    this.origin = origin;
  }
  
  public boolean isInChain(ShellDataSource dataSource) {
    HashSet<ShellDataSource> fullChain = new HashSet<>(buildChain());
    return fullChain.contains(dataSource);
  }
  
  /**
   * For A via B via C the deque is [C, B]: the first element is the farthest hop, the last is A's
   * direct jump host, and the origin itself is never included.
   */
  public Deque<ShellDataSource> buildChain() {
    checkNotSelfJump();
    Deque<ShellDataSource> chain = new ArrayDeque<>();
    
    ShellDataSource current = origin;
    
    while (current.getJumpThroughHost() != null) {
      checkLoopToOrigin(current);
      // Without this check, a cycle that avoids the origin, such as A via B via C via B, would
      // loop forever; here it throws when C points back to B.
      checkRevisit(current, chain);
      current = current.getJumpThroughHost();
      chain.addFirst(current);
    }
    
    return chain;
  }

  private void checkNotSelfJump() {
    if (origin.equals(origin.getJumpThroughHost())) {
      throw new ApiException(String.format(MESSAGES[0], origin));
    }
  }

  private void checkLoopToOrigin(ShellDataSource current) {
    ShellDataSource nextHost = current.getJumpThroughHost();
    if (origin.equals(nextHost)) {
      throw new ApiException(String.format(MESSAGES[1], origin, current, nextHost));
    }
  }

  private void checkRevisit(ShellDataSource current, Deque<ShellDataSource> chain) {
    ShellDataSource nextHost = current.getJumpThroughHost();
    if (chain.contains(nextHost)) {
      throw new ApiException(String.format(MESSAGES[2], origin, current, nextHost));
    }
  }

}
