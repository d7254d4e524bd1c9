/*
 * Exercises GameEngine's contestant rules directly on its static state. Each test lays out
 * contestant records in the flat slotData array through slots, makes one engine call and reads
 * fields back with field. GameEngine and MainScreen keep everything in statics, so every test
 * rebuilds the records it needs. The @Before method resets the MainScreen chain, counters and
 * flags so that what one test sets does not carry into the next.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;

/** The contestant rules the rounds rest on: AI simulation, votes, strongest and weakest, removal. */
public class RulesTest {
    // 9 ints per contestant: name, profile (<0 human), avatar, vote type, previous vote, vote,
    // banked, wrong, correct
    static int[] slot(int profile, int type, int banked, int wrong, int correct) {
        // Fields 4 and 5 start at -1 for no previous vote and no vote yet, the same -1 that
        // removeSlot writes for a vote with no target.
        return new int[] {0, profile, 0, type, -1, -1, banked, wrong, correct};
    }

    /**
     * Replaces the whole roster: slotTotal, a slotData array of exactly 9 ints per record, and an
     * identity slotOwners table, so slot i belongs to owner i until removeSlot rewrites it.
     */
    static void slots(int[]... records) {
        GameEngine.slotTotal = records.length;
        GameEngine.slotData = new int[records.length * 9];
        GameEngine.slotOwners = new byte[records.length];
        for (int i = 0; i < records.length; i++) {
            System.arraycopy(records[i], 0, GameEngine.slotData, i * 9, 9);
            GameEngine.slotOwners[i] = (byte) i;
        }
    }

    /**
     * Field f of a slot sits at slot * 9 + f; e.g. field(2, 6) is slotData[24], the banked total
     * of slot 2.
     */
    static int field(int slot, int f) {
        return GameEngine.slotData[slot * 9 + f];
    }

    /**
     * The chain, counters and flags are static and are read or written by the engine calls below,
     * so they are reset before every test; the banking totals below are computed from these chain
     * steps.
     */
    @Before
    public void chain() {
        MainScreen.chainValues = new int[] {20, 50, 100, 200, 300, 450, 600, 800, 1000};
        MainScreen.chainOffset = 0;
        MainScreen.scoreCounters = new int[7];
        MainScreen.extraOption = false;
        for (int i = 0; i < MainScreen.flags.length; i++) MainScreen.flags[i] = false;
    }

    /**
     * Slot 0 is the human (profile -1); slots 1 to 3 take profiles 0, 1 and 2, one per probTable
     * row. Ten answers banked at the first step give 10 * 20 = 200, three banks at the third step
     * give 3 * 100 = 300 with the tenth answer unbanked, ten wrong answers bank nothing, so
     * sumBanked is 200 + 300 + 0 = 500.
     */
    @Test
    public void aiSimulationAnswersBanksAndLosesByProfile() {
        byte[] sure = {10, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
        byte[] streak = {10, 100, 0, 0, 100, 0, 0, 0, 0, 0, 100};
        byte[] never = {10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100};
        GameEngine.probTable = new byte[][] {sure, streak, never};
        slots(slot(-1, 0, 0, 0, 0), slot(0, 0, 0, 0, 0), slot(1, 0, 0, 0, 0), slot(2, 0, 0, 0, 0));
        // Slot 1 gets a vote of 3 beforehand so the test can see it move into the previous-vote
        // field.
        GameEngine.slotData[1 * 9 + 5] = 3;
        GameEngine.advanceSlots(100);
        // The human's banked, wrong and correct counts stay 0: advanceSlots does not play the
        // human's slot.
        assertArrayEquals(new int[] {0, 0, 0}, new int[] {field(0, 6), field(0, 7), field(0, 8)});
        assertEquals(10 * 20, field(1, 6));                 // banks the first step after each answer
        assertEquals(10, field(1, 8));
        assertEquals(3, field(1, 4));                       // last round's vote is kept as previous
        assertEquals(3 * 100 + 0, field(2, 6));             // banks after three in a row; the tenth is lost
        assertEquals(10, field(3, 7));
        assertEquals(0, field(3, 6));
        assertEquals(500, GameEngine.sumBanked());
    }

    /**
     * For each vote type, 50 randomised runs check that castAiVotes leaves the preset human vote
     * of 2 alone and gives every computer slot a vote for some other slot in 0..3.
     */
    @Test
    public void computerVotesGoToOthersAndTheMostVotedAreCandidates() {
        GameEngine.probTable = new byte[][] {{10, 50, 0, 0, 0, 0, 0, 0, 0, 0, 100}};
        for (int type = 0; type < 3; type++) {
            for (int n = 0; n < 50; n++) {
                slots(slot(-1, 0, 40, 2, 1), slot(0, type, 0, 0, 0), slot(0, type, 900, 5, 9), slot(0, type, 20, 0, 3));
                // slotData[5] is field 5 of slot 0, the human's vote.
                GameEngine.slotData[5] = 2;
                GameEngine.castAiVotes();
                assertEquals(2, field(0, 5));               // the player's own vote stands
                for (int i = 1; i < 4; i++) {
                    assertTrue(field(i, 5) >= 0 && field(i, 5) < 4 && field(i, 5) != i);
                }
            }
        }
        slots(slot(-1, 0, 0, 0, 0), slot(0, 0, 0, 0, 0), slot(0, 0, 0, 0, 0), slot(0, 0, 0, 0, 0));
        // Votes 1, 2, 1, 2 give slots 1 and 2 two votes each, so both come back as tied
        // candidates, in the order {2, 1}.
        int[] votes = {1, 2, 1, 2};
        for (int i = 0; i < 4; i++) GameEngine.slotData[i * 9 + 5] = votes[i];
        assertArrayEquals(new int[] {2, 1}, GameEngine.getMostVoted());
        // Moving slot 3's vote to 1 gives slot 1 three votes and makes it the only candidate.
        GameEngine.slotData[3 * 9 + 5] = 1;
        assertArrayEquals(new int[] {1}, GameEngine.getMostVoted());
        // a tied strongest player keeps its own vote, else picks among the tied
        assertEquals(1, GameEngine.pickSlot(0, new int[] {2, 1}));
        assertEquals(0, GameEngine.pickSlot(0, new int[] {1}));
    }

    @Test
    public void strongestAndWeakestBreakTiesByAnswersThenThePlayer() {
        // Slots 0 to 2 tie at 100 banked; slots 1 and 2 both have 6 correct and slot 2 has no
        // wrong answer, so it is strongest; slot 3, with 10 banked, is weakest.
        slots(slot(0, 0, 100, 1, 5), slot(0, 0, 100, 1, 6), slot(0, 0, 100, 0, 6), slot(0, 0, 10, 0, 1));
        assertEquals(2, GameEngine.findBestSlot());        // same bank: more correct, then fewer wrong
        assertEquals(3, GameEngine.findWorstSlot());
        // Slots 0 and 1 are equal except that slot 1 is the human, and so are slots 2 and 3, so
        // only being the human separates each pair.
        slots(slot(0, 0, 100, 1, 5), slot(-1, 0, 100, 1, 5), slot(0, 0, 0, 3, 0), slot(-1, 0, 0, 3, 0));
        // flags[0] is set when the human is found strongest and flags[10] when the human is found
        // weakest; both start false from the @Before reset.
        assertFalse(MainScreen.flags[0]);
        assertEquals(1, GameEngine.findBestSlot());        // a full tie goes to the player
        assertTrue(MainScreen.flags[0]);
        assertEquals(2, GameEngine.findWorstSlot());       // but the weakest in a tie is not
        assertFalse(MainScreen.flags[10]);
        // A fourth wrong answer for the human in slot 3 breaks the tie on answers, so it becomes
        // weakest and flags[10] is set.
        GameEngine.slotData[3 * 9 + 7] = 4;
        assertEquals(3, GameEngine.findWorstSlot());
        assertTrue(MainScreen.flags[10]);
    }

    @Test
    public void removalShiftsRecordsVotesAndTheLineUp() {
        slots(slot(-1, 0, 1, 0, 0), slot(0, 0, 2, 0, 0), slot(0, 0, 3, 0, 0), slot(0, 0, 4, 0, 0));
        int[] votes = {1, 3, 1, 2};
        for (int i = 0; i < 4; i++) GameEngine.slotData[i * 9 + 5] = votes[i];
        // Before removal, banked reads 1, 2, 3, 4 and votes read 1, 3, 1, 2; slots 2 and 3 move
        // down to 1 and 2, slot 0's vote for the removed slot becomes -1, and old slot 3's vote
        // for 2 becomes 1.
        GameEngine.removeSlot(1);
        assertEquals(3, GameEngine.slotTotal);
        assertEquals(3, field(1, 6));
        assertEquals(4, field(2, 6));
        assertEquals(-1, field(0, 5));                      // voted for the removed one
        assertEquals(2, field(2, 5) + 1);                   // vote for slot 2 now points at slot 1
        // slotOwners keeps its four entries: owner 1 is marked -1 and owners 2 and 3 now map to
        // slots 1 and 2.
        assertArrayEquals(new byte[] {0, -1, 1, 2}, GameEngine.slotOwners);
    }

    /**
     * Over 20 runs, the human keeps name 30 from assignPlayer. Each computer slot gets a distinct
     * avatar, a name among that avatar's three (name / 3 equals the avatar) and a profile within
     * the two probTable rows, even though every avatarProfiles entry is -1. It also gets the vote
     * type 2 stored for every avatar.
     */
    @Test
    public void shuffleGivesEachComputerPlayerItsOwnAvatarAndName() {
        GameEngine.nameList = new String[31];
        MainScreen.optionCount = 1;
        GameEngine.probTable = new byte[][] {{10, 50, 0, 0, 0, 0, 0, 0, 0, 0, 100}, {8, 60, 0, 0, 0, 0, 0, 0, 0, 0, 100}};
        GameEngine.avatarProfiles = new byte[10];
        GameEngine.avatarVoteTypes = new byte[10];
        java.util.Arrays.fill(GameEngine.avatarProfiles, (byte) -1);
        java.util.Arrays.fill(GameEngine.avatarVoteTypes, (byte) 2);
        GameEngine.initialSlotCount = 9;
        for (int n = 0; n < 20; n++) {
            GameEngine.initSlots();
            GameEngine.assignPlayer(0, 0, 30, 4);
            GameEngine.shuffleSlots();
            Set<Integer> avatars = new HashSet<>();
            for (int i = 0; i < 9; i++) assertTrue(avatars.add(field(i, 2)));
            assertEquals(30, field(0, 0));
            for (int i = 1; i < 9; i++) {
                assertEquals(field(i, 2), field(i, 0) / 3);
                assertTrue(field(i, 1) >= 0 && field(i, 1) < 2);
                assertEquals(2, field(i, 3));
            }
        }
    }

    /**
     * Slot 0 is a computer and slot 1 the human with 30 banked: adding 50 lands on the human for
     * 80, adds the same 50 to lifetime counter 5, and leaves slot 0 at 0.
     */
    @Test
    public void bankingAddsToThePlayerAndTheLifetimeTotal() {
        slots(slot(0, 0, 0, 0, 0), slot(-1, 0, 30, 0, 0));
        assertEquals(80, GameEngine.addPlayerField(0, 6, 50));
        assertEquals(50, MainScreen.scoreCounters[5]);
        assertEquals(0, field(0, 6));
    }
}
