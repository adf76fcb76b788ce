/*
 * Runs one play session of a grid-tapping game. Blocks sit in per-column stacks. A tap removes
 * either a flood-filled group of same-type neighbours or a pattern set by a special block. The tap
 * is then scored and the grid is refilled. LoadContent builds fixed pools of blocks and particle
 * emitters and calls reset to deal the first board. Each update handles pause and back input,
 * timers, particles and the combo meter, then moves the blocks and resolves a tap. After a
 * removal, checkPossibilities either finds a tappable group for the hint, forces a special block,
 * or sets gameOver. draw renders from the same fields, and saveGameState and loadGameState store
 * and restore the board as XML.
 */
package com.prilanor.tapfrogs;

import android.content.Context;
import android.util.Xml;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class CGameLoopScreen implements GameScreen {

  TapFrogs mainGame;
  SpriteBatch spriteBatch;

  Texture2D blockCrossTexture;
  Texture2D blockColumnTexture;
  Texture2D blockRowTexture;

  Texture2D blockBlue1Texture, blockBlue2Texture, blockBlue3Texture,
      blockBlue4Texture;
  Texture2D blockRed1Texture, blockRed2Texture, blockRed3Texture,
      blockRed4Texture;
  Texture2D blockYellow1Texture, blockYellow2Texture, blockYellow3Texture,
      blockYellow4Texture;
  Texture2D blockGreen1Texture, blockGreen2Texture, blockGreen3Texture,
      blockGreen4Texture;
  Texture2D blockPink1Texture, blockPink2Texture, blockPink3Texture,
      blockPink4Texture;

  Texture2D blockChangerBlueTexture, blockChangerRedTexture,
      blockChangerYellowTexture, blockChangerGreenTexture,
      blockChangerPinkTexture;

  Texture2D particleBlue, particleRed, particleGreen, particleYellow,
      particlePink;

  /**
   * The single special block currently on the board. addNewBlocks only creates a special while
   * this is null, and it is recomputed from the board after each tap.
   */
  Block spezialBlock = null;
  Texture2D gameOverTexture;
  /**
   * Fades from 0 to 1 at 4 per second once the game is over, so the banner is fully shown after a
   * quarter of a second.
   */
  float gameOverAlpha = 0.0f;
  Vector2 gameOverPos = new Vector2(305.0f, 868.0f);
  Texture2D buttonPauseTexture;
  Vector2 buttonPausePos;
  Rectangle buttonPauseRect;
  Texture2D buttonResumeTexture;
  Rectangle buttonResume;
  Texture2D buttonMainMenuTexture;
  Rectangle buttonMainMenu;
  Texture2D notificationX2Texture;
  Vector2 notificationX2;

  // sounds
  CSound tapSound1Snd;
  CSound tapSound2Snd;
  CSound tapSound3Snd;
  CSound tapSound4Snd;
  CSound tapSound5Snd;
  CSound tapBigSoundSnd;
  CSound timeWarnSnd;
  CSound gameOverSnd;
  CSound wrongSnd;

  // blocks stuff
  Vector<Vector<Block>> columns; // [columnindex]([rowindex])
  /**
   * Pool of rowCount * columnCount blocks, enough to fill every cell once. getFreeBlock hands out
   * entries whose isThere is false, and clearBlocks sets that flag back.
   */
  Block[] blockArray;

  int blocksCount;

  // draw stuff
  Vector2 playTimerPos;
  Vector2 playTimePos;
  Vector2 scorePos;

  String scoreString = null;
  String playTimerString = null;
  String playTimeString = null;

  // change the following to fit your game
  int rowCount = 9;
  int columnCount = 7;

  /**
   * These values only hold until reset, because setPlayMode overwrites each of them for the chosen
   * mode.
   */
  int minTapBlock = 1;
  boolean shouldAddNewBlock = false;
  boolean addNewPossibleBlock = false;
  boolean addNewBlocksRemovedDependent = true;
  boolean isPlayTimer = false;
  boolean isFillOffRight = true;
  boolean isSpecials = true;
  boolean isTimePenalization = false;
  boolean gameOver = false;
  boolean isColorChangerActivated = false;
  /**
   * Whole-second values last turned into text, so updateTimerString builds a new string only when
   * the integer part changes.
   */
  int lastTimer = 0;
  int lastTime = -1;

  /**
   * Scratch list of columns with room, filled and cleared inside addNewBlocksInRandomColumn.
   */
  Vector<Vector<Block>> freeColumns = new Vector<Vector<Block>>();
  /**
   * Blocks collected for the current tap, cleared once the tap has been scored or rejected.
   */
  Vector<Block> removeBlock;
  /**
   * The group that checkPossibilities found tappable. draw pulses these blocks as a hint.
   */
  Vector<Block> posibleTap;

  public EPlayMode playMode = EPlayMode.PMODE_RUSH;

  Vector<CParticleEmitter> particleEmitter;
  CParticleEmitter[] particleEmitterArray;
  Vector<CParticleEmitter> removeEmitterList;

  Texture2D particleTexture;
  Vector2 tmpVec;
  Vector2 particleAreaMax;
  Vector2 particleAreaMin;
  int score;
  float playTimer;
  float playTime;
  /**
   * minTapBlock is compared with "size > minTapBlock". Rush (2) therefore needs at least 3 blocks
   * per tap, and Puzzle (1) needs at least 2. Rush refills every column after each tap and runs on
   * a timer. Puzzle adds blocks depending on how many were removed, and compacts empty columns.
   */
  void setPlayMode() {
    // set depending values for the playmode
    switch (playMode) {
    case PMODE_RUSH:
      minTapBlock = 2;
      shouldAddNewBlock = true;
      addNewPossibleBlock = true;
      addNewBlocksRemovedDependent = false;
      isPlayTimer = true;
      isFillOffRight = false;
      isSpecials = true;
      isTimePenalization = false;
      isColorChangerActivated = true;
      break;
    case PMODE_PUZZLE:
      minTapBlock = 1;
      shouldAddNewBlock = false;
      addNewPossibleBlock = false;
      addNewBlocksRemovedDependent = true;
      isPlayTimer = false;
      isFillOffRight = true;
      isSpecials = true;
      isTimePenalization = false;
      isColorChangerActivated = true;
      break;
    }
  }

  float fadePauseScreenAlpha;
  /**
   * Combo meter. Taps push it up by 3. Passing comboSize makes it jump to 100, and above 80 the
   * score is doubled.
   */
  float comboLine;
  float comboSignTime;
  float comboSignAlpha;
  /**
   * Cycles from 0 to 1 every second, and drives the size and fade of the hint pulse.
   */
  float posibleTapSignTimer;
  boolean showPause;
  Color comboLineColor = new Color(Color.Black);
  Color tempColor = new Color(Color.White);
  /**
   * Seconds since the last successful removal, counted up to 10. The hint pulse only shows once it
   * reaches 10.
   */
  float lastTap = 0.0f;
  int comboSize = 30;

  /**
   * Only lists and scratch vectors are allocated here. columns, textures and pools come from
   * LoadContent, which must run before update or draw.
   */
  public CGameLoopScreen(TapFrogs mGame) {
    mainGame = mGame;
    spriteBatch = mGame.spriteBatch;
    removeBlock = new Vector<Block>();
    posibleTap = new Vector<Block>();
    particleEmitter = new Vector<CParticleEmitter>();
    removeEmitterList = new Vector<CParticleEmitter>();
    tmpVec = new Vector2();
    particleAreaMax = new Vector2();
    particleAreaMin = new Vector2();
    score = 0;
  }

  /**
   * Draws in three batches: the opaque board, then an additive glow layer for hints, changer signs
   * and particles, then text, buttons and overlays.
   */
  @Override
  public void draw(Color defaultSceneColor) {
    spriteBatch.Begin();
    spriteBatch.Draw(mainGame.backGround, Vector2.Zero,
        defaultSceneColor);

    for (Vector<Block> row : columns) {
      for (Block block : row) {
        spriteBatch.Draw(block.texture, block.pos, null,
            defaultSceneColor, 0.0f, mainGame.blockOrigin, 1.0f,
            SpriteEffects.None, 0);
      }
    }
    spriteBatch.End();

    spriteBatch.Begin(SpriteSortMode.Immediate,
        BlendState.Additive);
    // possible tap signs
    if (lastTap >= 10.0f) {
      // Alpha shrinks as the sprite grows. For example, a timer of 0.25 gives alpha 191 at scale
      // 1.1. Clamping to the scene alpha keeps the glow fading along with screen transitions.
      tempColor.A = (int) ((1.0f - posibleTapSignTimer) * 255);
      if (tempColor.A > defaultSceneColor.A) {
        tempColor.A = defaultSceneColor.A;
      }
      // With additive blending, setting R, G and B equal to A makes brightness follow the fade.
      tempColor.B = tempColor.R = tempColor.G = tempColor.A;
      for (int i = 0; i < posibleTap.size(); i++) {
        Block block = posibleTap.elementAt(i);
        spriteBatch.Draw(block.texture, block.pos, null,
            tempColor, 0.0f, mainGame.blockOrigin,
            1.0f + posibleTapSignTimer * 0.4f,
            SpriteEffects.None, 0);
      }
    }
    // change notification sign
    for (Vector<Block> row : columns) {
      for (Block block : row) {
        if (block.type == EBLOCKTYPE.CHANGER) {
          // At exactly 1 the computed alpha would be 0, so the draw is skipped.
          if (block.notificationSignTimer == 1.0f) {
            continue;
          }
          tempColor.A = (int) ((1.0f - block.notificationSignTimer) * 255);
          if (tempColor.A > defaultSceneColor.A) {
            tempColor.A = defaultSceneColor.A;
          }
          tempColor.B = tempColor.R = tempColor.G = tempColor.A;

          spriteBatch.Draw(block.texture, block.pos,
              null, tempColor, 0.0f, mainGame.blockOrigin,
              1.0f + block.notificationSignTimer * 0.4f,
              SpriteEffects.None, 0);
        }
      }
    }
    // draw explosion particles
    for (CParticleEmitter pe : particleEmitter) {
      pe.draw(defaultSceneColor);
    }
    spriteBatch.End();

    spriteBatch.Begin();
    spriteBatch.DrawString(mainGame.stdFont, scoreString,
        scorePos, defaultSceneColor);
    spriteBatch.DrawString(mainGame.stdFont,
        playTimerString, playTimerPos, defaultSceneColor);

    // game over
    if (gameOver) {
      MiscHelper.getNewColorFromAlpha(defaultSceneColor,
          tempColor, gameOverAlpha);
      spriteBatch.Draw(gameOverTexture, gameOverPos,
          tempColor);
    }
    // draw pause button
    spriteBatch.Draw(buttonPauseTexture, buttonPausePos,
        defaultSceneColor);

    // combo sign
    if (comboLine > 80.0f) {
      // update keeps comboSignAlpha between 1 and 2, so this yields 255 down to 0 as it decays.
      // For example, 1.5 gives 127.
      int newcol = (int) ((comboSignAlpha - 1.0f) * 255);
      if (defaultSceneColor.A < newcol) {
        newcol = defaultSceneColor.A;
      }
      comboLineColor.B = comboLineColor.R = comboLineColor.G = comboLineColor.A = newcol;
      // The sign is drawn normally and then again additively for a flash. Blend state belongs to a
      // batch, so the batch is ended and restarted, and it ends in a default Begin for the draws
      // that follow.
      spriteBatch.Draw(notificationX2Texture, notificationX2,
          defaultSceneColor);
      spriteBatch.End();
      spriteBatch.Begin(SpriteSortMode.Immediate,
          BlendState.Additive);
      spriteBatch.Draw(notificationX2Texture, notificationX2,
          comboLineColor);
      spriteBatch.End();
      spriteBatch.Begin();
    }

    // pause main Menu
    if (showPause) {
      // The background is redrawn at 80% alpha over the board to dim it behind the pause buttons.
      MiscHelper.getNewColorFromAlpha(defaultSceneColor,
          tempColor, 0.8f);
      spriteBatch.Draw(mainGame.backGround, Vector2.Zero,
          tempColor);
      spriteBatch.Draw(buttonMainMenuTexture, buttonMainMenu,
          defaultSceneColor);
      spriteBatch.Draw(buttonResumeTexture, buttonResume,
          defaultSceneColor);
    }
    spriteBatch.End();
  }

  /**
   * Adds up frame time so the warning sound plays once per second while less than 10 seconds
   * remain.
   */
  float warnTimer;

  /**
   * setPlayMode must run before updateTimerString and addNewBlocks, because both read its flags.
   * clearBlocks must free the pool before addNewBlocks takes blocks from it.
   */
  public void reset() {
    playTimer = 120.0f;
    setPlayMode();
    playTime = 0.0f;
    gameOverAlpha = 0.0f;
    gameOver = false;

    warnTimer = 0.0f;
    fadePauseScreenAlpha = 0.0f;
    comboLine = 0.0f;
    showPause = false;
    lastTap = 0.0f;

    resetScore();
    updateTimerString(true);
    clearBlocks();
    addNewBlocks();
    clearParticles();
  }

  /**
   * Rebuilding scoreString only when the score changes saves draw from building text every frame.
   */
  void addScore(int value) {
    score += value;
    scoreString = "score: " + score;
  }

  void resetScore() {
    score = 0;
    scoreString = "score: " + score;
  }

  /**
   * force rebuilds even when the whole second is unchanged. Otherwise 119.6 to 119.4 keeps "time:
   * 119", and 118.9 rebuilds the text. Without a play timer the display is fixed to "--".
   */
  void updateTimerString(boolean force) {
    if (isPlayTimer) {
      if (lastTimer != (int) playTimer || force) {
        lastTimer = (int) playTimer;
        playTimerString = "time: " + lastTimer;
      }
      if (lastTime != (int) playTime || force) {
        lastTime = (int) playTime;
        playTimeString = "time: " + lastTime;
      }
    } else {
      if (lastTimer != (int) playTimer || force) {
        lastTimer = (int) playTimer;
        playTimerString = "--";
      }
    }
  }

  /**
   * Adds the whole column and the whole row index. The contains checks keep the shared crossing
   * block from being added twice.
   */
  void removeBlocksCross(int row, int col,
      Vector<Block> removeList) {
    removeBlocksColumn(row, col, removeList);
    removeBlocksRow(row, col, removeList);
  }

  /**
   * Adds every block of column col. row is not used.
   */
  void removeBlocksColumn(int row, int col,
      Vector<Block> removeList) {
    for (Block element : columns.elementAt(col)) {
      if (!removeList.contains(element)) {
        removeList.add(element);
      }
    }
  }

  /**
   * Adds the block at the same stack index from each column. Columns too short to have that index
   * are skipped.
   */
  void removeBlocksRow(int row, int col,
      Vector<Block> removeList) {
    for (Vector<Block> cl : columns) {
      if (cl.size() > row) {
        Block element = cl.elementAt(row);
        if (!removeList.contains(element)) {
          removeList.add(element);
        }
      }
    }
  }

  /**
   * Depth-first flood fill. Each same-type neighbour not yet in removeList is added and then
   * expanded, and the contains check stops revisits. Recursion uses the row and column that
   * getAdjacentBlocksFromSameType wrote into each neighbour.
   */
  void removeBlocks(int row, int col,
      Vector<Block> removeList) {
    Vector<Block> list = getAdjacentBlocksFromSameType(
        row, col);
    int listsize = list.size();
    if (listsize > 0) {
      for (int listi = listsize - 1; listi >= 0; listi--) {
        Block element = list.elementAt(listi);
        if (!removeList.contains(element)) {
          removeList.add(element);
          removeBlocks(element.row, element.column,
              removeList);
        }
      }
    }
  }

  /**
   * Looks above and below in the same column, and at the same index in the left and right columns.
   * It writes row and column into every neighbour it inspects, even ones of a different type,
   * because removeBlocks recurses on those fields.
   */
  Vector<Block> getAdjacentBlocksFromSameType(int row,
      int col) {
    Vector<Block> result = new Vector<Block>();
    Vector<Block> column = columns.elementAt(col);
    Block curBlock = column.elementAt(row);

    if (row < column.size() - 1) {
      Block upper = column.elementAt(row + 1);
      upper.column = col;
      upper.row = row + 1;
      if (upper.type == curBlock.type) {
        result.add(upper);
      }
    }
    if (row > 0) {
      Block lower = column.elementAt(row - 1);
      lower.column = col;
      lower.row = row - 1;
      if (lower.type == curBlock.type) {
        result.add(lower);
      }
    }
    if (col > 0) {
      if (columns.elementAt(col - 1).size() > row) {
        Block left = columns.elementAt(col - 1)
            .elementAt(row);
        left.column = col - 1;
        left.row = row;
        if (left.type == curBlock.type) {
          result.add(left);
        }
      }
    }
    if (col < columns.size() - 1) {
      if (columns.elementAt(col + 1).size() > row) {
        Block right = columns.elementAt(col + 1)
            .elementAt(row);
        right.column = col + 1;
        right.row = row;
        if (right.type == curBlock.type) {
          result.add(right);
        }
      }
    }
    return result;
  }

  /**
   * Returns the first special found when scanning columns left to right and bottom to top, or null
   * if there is none.
   */
  Block getSpecialBlock() {
    for (Vector<Block> col : columns) {
      for (Block block : col) {
        if (block.type == EBLOCKTYPE.CHANGER
            || block.type == EBLOCKTYPE.COLUMN
            || block.type == EBLOCKTYPE.CROSS
            || block.type == EBLOCKTYPE.ROW) {
          return block;
        }
      }
    }
    return null;
  }

  /**
   * Appends without a duplicate check. The changer tap uses this to take every block of its target
   * colour.
   */
  void addBlocksOfTypeToList(EBLOCKTYPE type,
      Vector<Block> list) {
    for (Vector<Block> col : columns) {
      for (Block block : col) {
        if (block.type == type) {
          list.add(block);
        }
      }
    }
  }

  /**
   * Returns the first pooled block not in use, or null when all of them are on the board.
   */
  Block getFreeBlock() {
    Block result = null;
    for (int i = 0; i < blocksCount; i++) {
      if (!blockArray[i].isThere) {
        result = blockArray[i];
        break;
      }
    }
    return result;
  }

  /**
   * The emitter pool has the same length as the block pool, so blocksCount bounds this search too.
   */
  CParticleEmitter getFreeParticleEmitter() {
    CParticleEmitter result = null;
    for (int i = 0; i < blocksCount; i++) {
      if (!particleEmitterArray[i].isThere) {
        result = particleEmitterArray[i];
        break;
      }
    }
    return result;
  }

  /**
   * Returns every active emitter to the pool before emptying the active list.
   */
  void clearParticles() {
    for (CParticleEmitter cParticleEmitter : particleEmitter) {
      cParticleEmitter.isThere = false;
    }
    particleEmitter.clear();
  }

  /**
   * The column vectors themselves are kept, so columns.size() still equals columnCount afterwards.
   * spezialBlock is cleared because no block remains.
   */
  void clearBlocks() {
    spezialBlock = null;
    for (int i = 0; i < columns.size(); i++) {
      Vector<Block> row = columns.elementAt(i);
      for (int j = 0; j < row.size(); j++) {
        row.elementAt(j).isThere = false;
      }
      row.clear();
    }
  }

  /**
   * Tops every column up to rowCount. Only the list from the first column that received blocks is
   * passed on, so a forced CROSS lands on that column's first new block.
   */
  void addNewBlocks() {
    Vector<Block> addedBlock = null;
    int csize = columns.size();
    for (int i = 0; i < csize; i++) {
      if (addedBlock == null) {
        addedBlock = addNewBlocks(i, rowCount);
      } else {
        addNewBlocks(i, rowCount);
      }
    }
    checkPossibilities(addedBlock);
    if (addedBlock != null) {
      addedBlock.clear();
    }
  }

  /**
   * Places blocks one at a time into random columns that still have room. A column drops out of
   * the candidates once it is full. Placing stops when the count runs out or no column has room.
   * addedBlock ends up holding the list from the last placement.
   */
  void addNewBlocksInRandomColumn(int blocks) {
    Vector<Block> addedBlock = null;
    for (Vector<Block> col : columns) {
      if (col.size() < rowCount) {
        freeColumns.add(col);
      }
    }
    if (freeColumns.size() != 0) {
      while (blocks > 0) {
        int ran = mainGame.randomNext(freeColumns.size());
        // addNewBlocks needs the real column index, so the chosen free column is mapped back
        // through indexOf.
        int index = columns.indexOf(freeColumns.elementAt(ran));
        if (addedBlock == null) {
          addedBlock = addNewBlocks(index, 1);
        } else {
          addedBlock = addNewBlocks(index, 1);
        }
        if (freeColumns.elementAt(ran).size() == rowCount) {
          freeColumns.remove(ran);
        }
        blocks--;
        if (freeColumns.size() == 0) {
          break;
        }
      }
      if (isFillOffRight) {
        fillOffRight();
      }
      freeColumns.clear();
      checkPossibilities(addedBlock);
      if (addedBlock != null) {
        addedBlock.clear();
      }
    } else {
      checkPossibilities(null);
    }
  }

  /**
   * When shouldAddNewBlock is set, only cells where column plus index is even are tried, starting
   * at i % 2 with a step of 2. Any connected group of two or more contains two adjacent cells of
   * opposite parity, so every candidate group is still reached. The first group larger than
   * minTapBlock is left in posibleTap.
   */
  void checkPossibilities(Vector<Block> newBlockList) {
    posibleTap.clear();
    int csize = columns.size();
    for (int i = 0; i < csize; i++) {
      int cesize = columns.elementAt(i).size();
      int j = (shouldAddNewBlock ? i % 2 : 0);
      for (; j < cesize; j += 1 + (shouldAddNewBlock ? 1 : 0)) {
        posibleTap.add(columns.elementAt(i).elementAt(j));
        removeBlocks(j, i, posibleTap);
        if (posibleTap.size() > minTapBlock) {
          return;
        }
        posibleTap.clear();
      }
    }
    // With no group left, an existing special becomes the hint. Otherwise Rush turns a block into
    // a CROSS so a move always exists, and Puzzle ends the game.
    if (spezialBlock != null) {
      posibleTap.add(spezialBlock);
    } else if (addNewPossibleBlock) {
      if (newBlockList != null) {
        newBlockList.elementAt(0).changeTypeTo(
            EBLOCKTYPE.CROSS);
      } else {
        columns.elementAt(0).elementAt(0)
            .changeTypeTo(EBLOCKTYPE.CROSS);
      }
      Block blk = getSpecialBlock();
      if (blk != null) {
        posibleTap.add(getSpecialBlock());
      }
    } else {
      gameOver = true;
    }
  }

  /**
   * Opposite corners of the velocity range handed to each explosion emitter.
   */
  Vector2 particleVelocityA = new Vector2(100.0f, 100.0f);
  Vector2 particleVelocityB = new Vector2(-100.0f,
      -100.0f);
  Vector2 particleVelocity = new Vector2();

  /**
   * Adds up to addBlocksInRow blocks on top of one column, but never past rowCount. It returns the
   * added blocks, or null if none were added. A roll of 5 exists only with specials on. That roll
   * becomes a special only on a further roll below 3 while no special is present, and otherwise
   * falls back to one of the five colours.
   */
  Vector<Block> addNewBlocks(int column,
      int addBlocksInRow) {
    Vector<Block> result = null;
    Vector<Block> row = columns.elementAt(column);
    while (row.size() < rowCount && addBlocksInRow > 0) {
      int randobl = mainGame.randomNext(isSpecials ? 6
          : 5);
      Block nb = getFreeBlock();
      tmpVec.X = column * mainGame.blockSize.X
          + mainGame.tapFieldPos.X;
      // Spawn height depends on the stack size. The bottom block starts at Y 500, and a column
      // holding 2 blocks spawns the next at 500 - 144 = 356.
      tmpVec.Y = 500 - row.size() * 72;

      if (randobl == 5) {
        if (mainGame.randomNext(10) < 3
            && spezialBlock == null) {
          // With the changer active, 5 outcomes are rolled, and outcome 4 falls to the default, so
          // ROW covers two of the five.
          switch (mainGame
              .randomNext(isColorChangerActivated ? 5
                  : 3)) {
          case 0:
            nb.init(tmpVec, EBLOCKTYPE.COLUMN);
            break;
          case 1:
            nb.init(tmpVec, EBLOCKTYPE.CROSS);
            break;
          case 2:
            nb.init(tmpVec, EBLOCKTYPE.ROW);
            break;
          case 3:
            nb.init(tmpVec, EBLOCKTYPE.CHANGER);
            break;
          default:
            nb.init(tmpVec, EBLOCKTYPE.ROW);
            break;
          }
          spezialBlock = nb;
          row.add(nb);
          if (result == null) {
            result = new Vector<Block>();
          }
          result.add(nb);
          addBlocksInRow--;
          // A special counts as one of the requested blocks, and continue skips the colour
          // assignment below.
          continue;
        } else {
          randobl = mainGame.randomNext(5);
        }
      }

      switch (randobl) {
      case 0:
        nb.init(tmpVec, EBLOCKTYPE.BLUE);
        break;
      case 1:
        nb.init(tmpVec, EBLOCKTYPE.RED);
        break;
      case 2:
        nb.init(tmpVec, EBLOCKTYPE.YELLOW);
        break;
      case 3:
        nb.init(tmpVec, EBLOCKTYPE.GREEN);
        break;
      case 4:
        nb.init(tmpVec, EBLOCKTYPE.PINK);
        break;
      default:
        nb.init(tmpVec, EBLOCKTYPE.BLUE);
        break;
      }

      row.add(nb);
      if (result == null) {
        result = new Vector<Block>();
      }
      result.add(nb);
      addBlocksInRow--;
    }
    return result;
  }

  void updateComboLine(float time) {

  }

  /**
   * Works in a fixed order: pause or back input, game-over handling, timers, particles, combo
   * meter, block motion with tap hit-testing, scoring, and then refill.
   */
  @Override
  public void update(float time) {

    if (showPause) {
      // Reacts on release, which is when the previous frame was pressed and the current one is
      // not, so a single press toggles only once.
      if (!mainGame.currentBack
          && mainGame.previouseBack) {
        showPause = false;
      }
      if (!mainGame.currentToucheState.AnyTouch()
          && mainGame.previousToucheState
              .AnyTouch()) {
        Vector2 tPos = mainGame.getCurrentTouchPos();
        if (buttonResume.Intersects(tPos)) {
          showPause = false;
        } else if (buttonMainMenu.Intersects(tPos)) {
          mainGame.saveHighscore();
          mainGame.switchGameMode(EGMODE.GMODE_MENU);
        }
      }
    } else {
      if (!mainGame.currentBack
          && mainGame.previouseBack) {
        showPause = true;
      }

      // After game over the banner fades in and its sound plays once when alpha reaches 1. The
      // next touch release then saves the highscore and returns to the menu. Blocks keep settling,
      // and the return skips all play logic.
      if (gameOver) {
        if (gameOverAlpha < 1.0f) {
          gameOverAlpha += 4.0f * time;
          if (gameOverAlpha >= 1.0f) {
            gameOverAlpha = 1.0f;
            gameOverSnd.play();
          }
        } else if (!mainGame.currentToucheState
            .AnyTouch()
            && mainGame.previousToucheState
                .AnyTouch()) {
          mainGame.saveHighscore();
          mainGame.switchGameMode(EGMODE.GMODE_MENU);
        }
        for (Vector<Block> row : columns) {
          int rs = row.size();
          for (int j = 0; j < rs; j++) {
            Block block = row.elementAt(j);
            block.update(time);
            // A block may not sit lower than one blockSize.Y above the block beneath it. This
            // makes falling blocks stack, and rect.Y is synced so hit tests follow.
            if (j != 0) {
              Block colBlock = row.elementAt(j - 1);
              if (block.pos.Y > colBlock.pos.Y
                  - mainGame.blockSize.Y) {
                block.pos.Y = colBlock.pos.Y
                    - mainGame.blockSize.Y;
                block.rect.Y = (int) block.pos.Y;
              }
            }
          }
        }
        return;
      }

      // Reaching zero ends the game at once. Under 10 seconds the warning sound repeats every
      // second.
      if (isPlayTimer || isTimePenalization) {
        if (playTimer <= 0.0f) {
          playTimer = 0.0f;
          gameOver = true;
          return;
        } else if (playTimer < 10.0f
            && !isTimePenalization) {
          warnTimer += time;
          if (warnTimer >= 1.0f) {
            warnTimer = 0.0f;
            timeWarnSnd.play();
          }
        } else {
          warnTimer = 0.0f;
        }
      }

      // update particle explosion
      for (CParticleEmitter pe : particleEmitter) {
        pe.emitt();
        pe.update(time);
        if (!pe.isThere) {
          removeEmitterList.add(pe);
        }
      }
      if (removeEmitterList.size() > 0) {
        for (CParticleEmitter rmel : removeEmitterList) {
          particleEmitter.remove(rmel);
        }
        removeEmitterList.clear();
      }

      // comb sign ontop
      if (comboSignAlpha > 1.0f) {
        comboSignAlpha -= time;
      }
      if (comboSignAlpha < 1.0) {
        comboSignAlpha = 1.0f;
      }

      // possible tap signs
      posibleTapSignTimer += time;
      if (posibleTapSignTimer > 1.0f) {
        posibleTapSignTimer = 0.0f;
      }
      // tap pulse
      if (lastTap < 10) {
        lastTap += time;
        // The timer is reset when the hint appears, so the first pulse starts bright and small.
        if (lastTap >= 10) {
          posibleTapSignTimer = 0.0f;
        }
      }
      // Above 80 the meter drains 1 per second, so the bonus phase from 100 lasts 20 seconds and
      // then drops straight to 0. During the phase comboSignTime restarts the sign flash every
      // second. Below 80 the meter drains 1.6 per second.
      if (comboLine > 80.0f) {
        if (comboSignTime > 0.0f) {
          comboSignTime -= time;
        } else {
          comboSignTime = 1.0f;
          comboSignAlpha = 2.0f;
        }
        comboLine -= time;
        if (comboLine <= 80.0f) {
          comboLine = 0.0f;
        }
      } else {
        comboLine -= 1.6f * time;
        if (comboLine < 0.0f) {
          comboLine = 0.0f;
        }
      }
      updateComboLine(time);

      if (isPlayTimer && playTimer > 0.0f) {
        playTimer -= time;
        if (playTimer <= 0.0f) {
          playTimer = 0.0f;
        }
      }
      playTime += time;
      if (isPlayTimer || isTimePenalization) {
        updateTimerString(false);
      }

      boolean isTouched = false;

      boolean isRemoved = false;
      boolean isSpezial = false;
      int removedBlocks = 0;

      // Only a fresh press counts, meaning pressed now but not in the previous frame. A press on
      // the pause button opens the pause menu and skips the rest of the frame.
      if (mainGame.currentToucheState.AnyTouch()
          && !mainGame.previousToucheState.AnyTouch()) {
        isTouched = true;
        Vector2 tPos = mainGame.getCurrentTouchPos();
        if (buttonPauseRect.Intersects(tPos)) {
          showPause = true;
          return;
        }
        // block.rect sits at block.pos while the sprite is drawn offset by blockOrigin, so the
        // touch point is shifted by the same amount before hit-testing.
        tmpVec.X = tPos.X + mainGame.blockOrigin.X;
        tmpVec.Y = tPos.Y + mainGame.blockOrigin.Y;
      }

      int cs = columns.size();
      for (int i = 0; i < cs; i++) {
        Vector<Block> row = columns.elementAt(i);
        int rs = row.size();
        for (int j = 0; j < rs; j++) {
          Block block = row.elementAt(j);
          block.update(time);
          if (j != 0) {
            Block colBlock = row.elementAt(j - 1);
            if (block.pos.Y > colBlock.pos.Y
                - mainGame.blockSize.Y) {
              block.pos.Y = colBlock.pos.Y
                  - mainGame.blockSize.Y;
              block.rect.Y = (int) block.pos.Y;
            }
          }
          if (!isTouched) {
            continue;
          }
          // The tapped block's type decides what is collected. Specials take their pattern and
          // always count as valid. Colours flood-fill from the tapped block.
          if (block.rect.Intersects(tmpVec)) {
            switch (block.type) {
            case ROW:
              removeBlocksRow(j, i, removeBlock);
              isSpezial = true;
              break;
            case CROSS:
              removeBlocksCross(j, i, removeBlock);
              isSpezial = true;
              break;
            case COLUMN:
              removeBlocksColumn(j, i, removeBlock);
              isSpezial = true;
              break;
            case CHANGER:
              removeBlock.add(block);
              addBlocksOfTypeToList(block.changerType,
                  removeBlock);
              isSpezial = true;
              break;
            default:
              removeBlock.add(block);
              removeBlocks(j, i, removeBlock);
              break;
            }
            isRemoved = true;
            break;
          }
        }
        // end y check//
        removedBlocks = removeBlock.size();

        if (removedBlocks > 0) {
          if (removedBlocks > minTapBlock
              || isSpezial) {
            for (Block block : removeBlock) {
              for (Vector<Block> rrow : columns) {
                if (rrow.contains(block)) {
                  block.destroy();
                  rrow.remove(block);
                  // Particles are only spawned for blocks lower than 100 pixels below the tap
                  // field top.
                  if (block.pos.Y > mainGame.tapFieldPos.Y
                      + 100) {
                    CParticleEmitter emitter = getFreeParticleEmitter();
                    if (emitter != null) {
                      particleAreaMin.X = block.pos.X - 20;
                      particleAreaMin.Y = block.pos.Y - 20;
                      particleAreaMax.X = block.pos.X + 20;
                      particleAreaMax.Y = block.pos.Y + 20;
                      emitter = getFreeParticleEmitter();
                      if (emitter != null) {
                        float scale = mainGame.randomNext(100) / 100.0f;
                        particleTexture = mainGame.getParticleTextureFromBlockType(block.type);
                        emitter.init(particleTexture, particleAreaMin, particleAreaMax, particleVelocityA, particleVelocityB, scale, 1.0f, 0.8f, 0.0f, 0.0f);
                        if (!mainGame.softwareRenderer) {
                          emitter.emitt(2);
                        } else {
                          emitter.emitt(2);
                        }
                        particleEmitter.add(emitter);
                      }
                    }
                  }
                  break;
                }
              }

            }
            // Tiers by count: 6 or more score 50 each (6 gives 300), 5 score 30 each (150), 4
            // score 10 each (40), and fewer score 1 each. In Rush the time bonus shrinks as
            // playTime grows. For example, 6 blocks after 70 seconds add 3 seconds.
            int addScore = 0;
            if (removedBlocks > 5) {
              addScore = removedBlocks * 50;
              if (isTimePenalization) {
                playTimer += 5.0f;
              } else if (isPlayTimer) {
                if (playTime > 120.0f) {
                  playTimer += 1.0f;
                } else if (playTime > 60.0f) {
                  playTimer += 3.0f;
                } else if (playTime > 30.0f) {
                  playTimer += 4.0f;
                } else {
                  playTimer += 5.0f;
                }
              }

              // Each qualifying tap adds 3 while the meter is under comboSize. Crossing comboSize
              // jumps to 100, which starts the doubled-score phase.
              if (comboLine < comboSize) {
                comboLine += 3.0f;
                if (comboLine > comboSize) {
                  comboLine = 100.0f;
                }
              }
            } else if (removedBlocks > 4) {
              addScore = removedBlocks * 30;
              if (isTimePenalization) {
                playTimer += 5.0f;
              } else if (isPlayTimer) {
                if (playTime > 120.0f) {
                  playTimer += 1.0f;
                } else if (playTime > 60.0f) {
                  playTimer += 2.0f;
                } else {
                  playTimer += 3.0f;
                }
              }
              if (comboLine < comboSize) {
                comboLine += 3.0f;
                if (comboLine > comboSize) {
                  comboLine = 100.0f;
                }
              }
            } else if (removedBlocks > 3) {
              addScore = removedBlocks * 10;
              if (isTimePenalization) {
                playTimer += 5.0f;
              } else if (isPlayTimer) {
                if (playTime > 60.0f) {
                  playTimer += 1.0f;
                } else {
                  playTimer += 2.0f;
                }
              }

              if (comboLine < comboSize) {
                comboLine += 3.0f;
                if (comboLine > comboSize) {
                  comboLine = 100.0f;
                }
              }
            } else if (removedBlocks > 2) {
              addScore = removedBlocks;
              if (isPlayTimer) {
                playTimer += 1.0f;
              }
              if (comboLine < comboSize
                  && !isTimePenalization) {
                comboLine += 3.0f;
                if (comboLine > comboSize) {
                  comboLine = 100.0f;
                }
              }

            } else {
              addScore = removedBlocks;
              if (isTimePenalization) {
                playTimer -= 10.0f;
              } else if (isPlayTimer) {
                playTimer += 1.0f;
              }
              if (comboLine < comboSize
                  && !isTimePenalization) {
                comboLine += 3.0f;
                if (comboLine > comboSize) {
                  comboLine = 100.0f;
                }
              }
            }

            if (comboLine > 80.0f) {
              addScore *= 2;
            }
            addScore(addScore);

            // The pitch rises with combo progress. For example, a meter of 27 is above 25 and
            // plays tap5. Specials and the bonus phase play the big sound.
            if (comboLine < comboSize) {
              if (isSpezial) {
                tapBigSoundSnd.play();
              } else if (comboLine > comboSize - 5) {
                tapSound5Snd.play();
              } else if (comboLine > comboSize - 10) {
                tapSound4Snd.play();
              } else if (comboLine > comboSize - 15) {
                tapSound3Snd.play();
              } else if (comboLine > comboSize - 20) {
                tapSound2Snd.play();
              } else {
                tapSound1Snd.play();
              }
            } else {
              tapBigSoundSnd.play();
            }
            removeBlock.clear();
          } else if (removeBlock
              .firstElement().type != EBLOCKTYPE.CHANGER) {
            // A group too small to count costs 5 seconds in Rush and resets the combo. isRemoved
            // is cleared, so no refill or recheck happens.
            wrongSnd.play();
            if (isPlayTimer) {
              playTimer -= 5.0f;
            }
            if (playTimer < 0.0f) {
              playTimer = 0.0f;
            }
            updateTimerString(false);
            removeBlock.clear();
            comboLine = 0.0f;
            isRemoved = false;
          }
        }
        // A tap hits only one block, so the remaining columns are not scanned once it has been
        // handled.
        if (isRemoved) {
          break;
        }
      }

      // After a removal the special reference and the idle counter are refreshed, empty columns
      // are compacted, and blocks are refilled. Puzzle adds blocks by count: 8 removed add 10, 5
      // add 6, 4 add 4, 3 add 2, and 2 add none.
      if (isRemoved) {
        spezialBlock = getSpecialBlock();
        lastTap = 0.0f;

        if (isFillOffRight) {
          fillOffRight();
        }
        if (shouldAddNewBlock) {
          addNewBlocks();
        } else if (addNewBlocksRemovedDependent) {
          if (removedBlocks > 7) {
            addNewBlocksInRandomColumn(removedBlocks + 2);
          } else if (removedBlocks > 4) {
            addNewBlocksInRandomColumn(removedBlocks + 1);
          } else if (removedBlocks > 3) {
            addNewBlocksInRandomColumn(removedBlocks);
          } else if (removedBlocks > 2) {
            addNewBlocksInRandomColumn(2);
          } else {
            checkPossibilities(null);
          }
        } else {
          checkPossibilities(null);
        }
      }
    }
  }

  /**
   * Moves each block to the X of its current column index after the columns have been reordered.
   */
  void calculateNewXPos() {
    int xSize = columns.size();
    for (int x = 0; x < xSize; x++) {
      for (Block block : columns.elementAt(x)) {
        block.setPosInColumn(x);
      }
    }
  }

  /**
   * Moves empty columns to the left end so filled columns close up to the right. For example, [A,
   * empty, B] becomes [empty, A, B]. Empty columns are collected first so that columns is not
   * changed while it is scanned.
   */
  void fillOffRight() {
    // detect empty columns
    Vector<Vector<Block>> removeCol = new Vector<Vector<Block>>();
    for (int i = columns.size() - 1; i >= 0; i--) {
      if (columns.elementAt(i).size() == 0) {
        removeCol.add(columns.elementAt(i));
      }
    }
    // remove them
    for (Vector<Block> spalte : removeCol) {
      columns.remove(spalte);
    }
    // add em back in the front
    for (Vector<Block> spalte : removeCol) {
      columns.add(0, spalte);
    }
    calculateNewXPos();
  }

  @Override
  public void LoadContent(ContentManager Content) {

    notificationX2Texture = Content.LoadTexture2D("gfx/notificationX2");
    notificationX2 = new Vector2(527.0f, 358.00f);

    columns = new Vector<Vector<Block>>();

    blockCrossTexture = Content.LoadTexture2D("gfx/specialCross");
    blockColumnTexture = Content.LoadTexture2D("gfx/specialColumn");
    blockRowTexture = Content.LoadTexture2D("gfx/specialRow");

    blockBlue1Texture = Content.LoadTexture2D("gfx/frogBlue/1");
    blockRed1Texture = Content.LoadTexture2D("gfx/frogRed/1");
    blockYellow1Texture = Content.LoadTexture2D("gfx/frogYellow/1");
    blockGreen1Texture = Content.LoadTexture2D("gfx/frogGreen/1");
    blockPink1Texture = Content.LoadTexture2D("gfx/frogPink/1");

    blockBlue2Texture = Content.LoadTexture2D("gfx/frogBlue/2");
    blockRed2Texture = Content.LoadTexture2D("gfx/frogRed/2");
    blockYellow2Texture = Content.LoadTexture2D("gfx/frogYellow/2");
    blockGreen2Texture = Content.LoadTexture2D("gfx/frogGreen/2");
    blockPink2Texture = Content.LoadTexture2D("gfx/frogPink/2");

    blockBlue3Texture = Content.LoadTexture2D("gfx/frogBlue/3");
    blockRed3Texture = Content.LoadTexture2D("gfx/frogRed/3");
    blockYellow3Texture = Content.LoadTexture2D("gfx/frogYellow/3");
    blockGreen3Texture = Content.LoadTexture2D("gfx/frogGreen/3");
    blockPink3Texture = Content.LoadTexture2D("gfx/frogPink/3");

    blockBlue4Texture = Content.LoadTexture2D("gfx/frogBlue/4");
    blockRed4Texture = Content.LoadTexture2D("gfx/frogRed/4");
    blockYellow4Texture = Content.LoadTexture2D("gfx/frogYellow/4");
    blockGreen4Texture = Content.LoadTexture2D("gfx/frogGreen/4");
    blockPink4Texture = Content.LoadTexture2D("gfx/frogPink/4");

    blockChangerBlueTexture = Content
        .LoadTexture2D("gfx/specialColorBlue");
    blockChangerRedTexture = Content.LoadTexture2D("gfx/specialColorRed");
    blockChangerYellowTexture = Content
        .LoadTexture2D("gfx/specialColorYellow");
    blockChangerGreenTexture = Content
        .LoadTexture2D("gfx/specialColorGreen");
    blockChangerPinkTexture = Content
        .LoadTexture2D("gfx/specialColorPink");

    particleRed = Content.LoadTexture2D("gfx/particle/red");
    particleBlue = Content.LoadTexture2D("gfx/particle/blue");
    particleGreen = Content.LoadTexture2D("gfx/particle/green");
    particleYellow = Content.LoadTexture2D("gfx/particle/yellow");
    particlePink = Content.LoadTexture2D("gfx/particle/pink");

    gameOverTexture = Content.LoadTexture2D("gfx/gameOver");
    buttonPauseTexture = Content.LoadTexture2D("gfx/buttonPause");
    // The pause button's draw position and its hit rectangle share the same top-left corner.
    buttonPausePos = new Vector2(1167.0f, 318.0f);
    buttonPauseRect = new Rectangle(1167, 318, 160, 160);

    buttonResumeTexture = Content
        .LoadTexture2D("gfx/buttonResume");
    buttonResume = new Rectangle(546, 831, 443, 162);

    buttonMainMenuTexture = Content
        .LoadTexture2D("gfx/buttonMainMenu");
    buttonMainMenu = new Rectangle(546, 996, 443, 162);

    tapSound1Snd = new CSound(mainGame, "snd/tap1");
    tapSound2Snd = new CSound(mainGame, "snd/tap2");
    tapSound3Snd = new CSound(mainGame, "snd/tap3");
    tapSound4Snd = new CSound(mainGame, "snd/tap4");
    tapSound5Snd = new CSound(mainGame, "snd/tap5");
    tapBigSoundSnd = new CSound(mainGame, "snd/tapBig");
    timeWarnSnd = new CSound(mainGame, "snd/timeWarn");
    gameOverSnd = new CSound(mainGame, "snd/gameover");
    wrongSnd = new CSound(mainGame, "snd/wrong");

    // Pools are sized to the full grid. update takes one emitter per removed block, and that count
    // cannot exceed the number of blocks on the board.
    blocksCount = rowCount * columnCount;

    particleEmitterArray = new CParticleEmitter[blocksCount];
    for (int i = 0; i < blocksCount; i++) {
      particleEmitterArray[i] = new CParticleEmitter(
          mainGame);
    }

    blockArray = new Block[blocksCount];
    for (int i = 0; i < blocksCount; i++) {
      blockArray[i] = new Block(mainGame);
    }
    // Creates columnCount empty column stacks. The reset call below fills them.
    for (int i = 0; i < columnCount; i++) {
      Vector<Block> newRow = new Vector<Block>();
      columns.add(newRow);
    }
    playTimerPos = new Vector2(214.0f, 420.0f);
    playTimePos = new Vector2(100.0f, 200.0f);
    scorePos = new Vector2(214.0f, 350.0f);

    reset();
  }

  /**
   * Starts from a reset board and frees every pooled object before rebuilding from the saved XML.
   * The play values and board are restored only when the stored gamemode is 1, and only then is
   * true returned. On any exception the reset board is kept and false is returned.
   */
  boolean loadGameState() {
    boolean result = false;
    reset();
    clearBlocks();
    int i;
    for (i = 0; i < blocksCount; i++) {
      blockArray[i].isThere = false;
    }
    for (i = 0; i < blocksCount; i++) {
      particleEmitterArray[i].isThere = false;
    }
    FileInputStream stateStream = null;
    try {
      stateStream = mainGame.openFileInput("tapbloxgamestate");
      FileInputStream fileStream = new FileInputStream(stateStream.getFD());
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder;
      builder = factory.newDocumentBuilder();
      Document dom = builder.parse(fileStream);
      Element root = dom.getDocumentElement();
      int gm = MiscHelper.parseIntegerOfElementAttribute(root, "gamemode");
      // playMode is applied through setPlayMode before the board is rebuilt, so the refill and
      // check below use the saved mode's rules.
      playMode = getPlayModeFromInteger(MiscHelper.parseIntegerOfElementAttribute(root, "playMode"));
      setPlayMode();
      if (gm == 1) {
        playTimer = MiscHelper.parseFloatOfElementAttribute(root, "playTimer");
        playTime = MiscHelper.parseFloatOfElementAttribute(root, "playTime");
        comboLine = MiscHelper.parseFloatOfElementAttribute(root, "comboLine");
        score = MiscHelper.parseIntegerOfElementAttribute(root, "score");
        scoreString = "score: " + score;
        NodeList xmlcolumn = root.getElementsByTagName("column");
        for (i = 0; i < xmlcolumn.getLength(); i++) {
          Node item = xmlcolumn.item(i);
          NodeList xmlrows = item.getChildNodes();
          for (int j = 0; j < xmlrows.getLength(); j++) {
            Node rowitem = xmlrows.item(j);
            NamedNodeMap attribs = rowitem.getAttributes();
            Block newblock = getFreeBlock();
            newblock.pos.X = MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "xpos");
            newblock.pos.Y = MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "ypos");
            newblock.type = mainGame.getBlockTypeFromInteger(MiscHelper.parseIntegerOfNamedNodeMapItem(attribs, "type"));
            // Each block is placed by init at its saved position, and its column comes from the
            // order of the column elements.
            newblock.init(newblock.pos, newblock.type);
            columns.elementAt(i).add(newblock);
          }
        }
        // A restored special block is the one that the board holds, as after a tap.
        spezialBlock = getSpecialBlock();
        // Rush tops the board up as after a tap, while Puzzle only recomputes the hint, or game
        // over, for the restored board.
        if (shouldAddNewBlock) {
          addNewBlocks();
        } else {
          checkPossibilities(null);
        }
        result = true;
      }
      fileStream.close();
      stateStream.close();
    } catch (Exception e) {
      // Closing the opened stream closes the descriptor that both streams share.
      try {
        if (stateStream != null) {
          stateStream.close();
        }
      } catch (Exception closeFailed) {
      }
    }
    return result;
  }

  /**
   * Any ordinal other than Puzzle's falls back to Rush.
   */
  public EPlayMode getPlayModeFromInteger(int ordinal) {
    if (ordinal == EPlayMode.PMODE_PUZZLE.ordinal()) {
      return EPlayMode.PMODE_PUZZLE;
    }
    return EPlayMode.PMODE_RUSH;
  }

  /**
   * Writes a SaveGame element that always carries gamemode. Timers, score, playMode and one row
   * element per block, nested in column elements, are written only while the game mode is
   * GMODE_GAME. The attribute names match what loadGameState reads. Any exception ends the save
   * without writing further.
   */
  void saveGameState() {
    XmlSerializer serializer = Xml.newSerializer();
    StringWriter writer = new StringWriter();
    try {
      serializer.setOutput(writer);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "SaveGame");
      serializer.attribute("", "gamemode",
          Integer.toString(mainGame.GameMode.ordinal()));
      if (mainGame.GameMode == EGMODE.GMODE_GAME) {
        serializer.attribute("", "playTimer",
            Float.toString(playTimer));
        serializer.attribute("", "playTime",
            Float.toString(playTime));
        serializer.attribute("", "comboLine",
            Float.toString(comboLine));
        serializer.attribute("", "score",
            Integer.toString(score));
        serializer.attribute("", "playMode",
            Integer.toString(playMode.ordinal()));

        for (int i = 0; i < columns.size(); i++) {
          serializer.startTag("", "column");
          Vector<Block> row = columns.elementAt(i);
          for (int j = 0; j < row.size(); j++) {
            Block blk = row.elementAt(j);
            serializer.startTag("", "row");
            serializer.attribute("", "xpos",
                Float.toString(blk.pos.X));
            serializer.attribute("", "ypos",
                Float.toString(blk.pos.Y));
            serializer.attribute("", "type",
                Integer.toString(blk.type.ordinal()));
            serializer.endTag("", "row");
          }
          serializer.endTag("", "column");
        }
      }
      serializer.endTag("", "SaveGame");
      serializer.endDocument();
      FileOutputStream fileOut = mainGame.openFileOutput(
          "tapbloxgamestate", Context.MODE_PRIVATE);
      fileOut.write(writer.toString().getBytes());
      fileOut.close();
    } catch (Exception e) {
    }
  }
}
