import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The five best local scores, best first, kept in the record store.
 */
public final class HighScores
{
    int scores[] = new int[5];

    final void load()
    {
        DataInputStream in = SaveData.read("scores");
        try
        {
            for(int i = 0; in != null && i < scores.length; i++)
                scores[i] = in.readInt();
        }
        catch(Exception e)
        {
            System.out.println("scores: " + e);
        }
    }

    /**
     * Puts score in its place and drops the lowest, so the best five stay.
     */
    final void add(int score)
    {
        for(int i = 0; i < scores.length; i++)
            if(score > scores[i])
            {
                for(int j = scores.length - 1; j > i; j--)
                    scores[j] = scores[j - 1];
                scores[i] = score;
                break;
            }

        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for(int i = 0; i < scores.length; i++)
                out.writeInt(scores[i]);
            SaveData.write("scores", bytes.toByteArray());
        }
        catch(Exception e)
        {
            System.out.println("scores: " + e);
        }
    }
}
