package mivevan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every map from 0 to 50 is won under the real rules: a stored list of moves for each level is
 * rolled through BoxOBox.rollBall and the game tick, and must bump every box without a stop on
 * the border. A broken map or a broken rule breaks the run.
 */
public class LevelsTest {

    /** Moves for levels 0 to 50: L, R, U and D. */
    static final String[] SOLUTIONS = {
            "LURURLDL",
            "R",
            "D",
            "DR",
            "RDLURD",
            "RDLDR",
            "LDRU",
            "DLDLD",
            "URDRURDL",
            "RDRULDL",
            "LDRULURD",
            "DLULDLU",
            "RDRDRULUDR",
            "ULRDLURULD",
            "LURLURUL",
            "URURDLURURDRD",
            "ULDLURURUDRD",
            "DULDRLDL",
            "DURDURLD",
            "DURULDRUDLD",
            "DLDLDRDLURURULDR",
            "LULRDLULDUR",
            "ULUDRUDLUR",
            "DRDLURULULU",
            "LULULURLDRDRU",
            "RDLDRULURU",
            "DRULDLURDRUR",
            "DRULRDLULDLDR",
            "LRDDLULUULDLD",
            "URLDDRULLURDL",
            "DLUDRURLDLURDRU",
            "LDRDURURDRDLUL",
            "LDLDRURURDLLRULDL",
            "ULRRDULDLDRULU",
            "DLDRULDLDRULUR",
            "LDRULRURLURDR",
            "RUDLDLURDRDLRDR",
            "DRLUURDURUDLDRDRDR",
            "LDLDRURDLULURU",
            "URULDLURULDRUDL",
            "RLURULDRLLULDRD",
            "RLDLDDURDLULRDLDR",
            "URDLULUDRURLDLLURD",
            "RULRULURURDRURLDRD",
            "LUDRURDLUULURDLDRDRU",
            "LDLDRURURDLDRULULULLD",
            "DRURDLRURUDLUDRULULU",
            "DULURLDLDLUURDRDRD",
            "URULLDRDLURDLULUDRUU",
            "RURULLULDRDLRDRULDLURDLD",
            "LULULDRDRURDRDLDRULDRUR"
    };

    @Test
    public void everyLevelCanBeWon() throws Exception {
        Phone phone = new Phone(false);
        for (int level = 0; level <= 50; level++) {
            MazeView view = GameTest.load(phone, level);
            String moves = SOLUTIONS[level];
            for (int i = 0; i < moves.length(); i++) {
                assertFalse("level " + level + " already won at move " + i, view.levelComplete);
                GameTest.roll(phone, direction(moves.charAt(i)));
                assertFalse("level " + level + ": border at move " + i, view.gameOver);
            }
            assertTrue("level " + level + " is won", view.levelComplete);
        }
    }

    private static Mode direction(char move) {
        switch (move) {
            case 'L':
                return Mode.STATE_1;
            case 'R':
                return Mode.STATE_2;
            case 'U':
                return Mode.STATE_3;
            default:
                return Mode.STATE_4;
        }
    }
}
