/*
 * Holds one line of categoryDatabase.txt as public fields and writes it back in the same semicolon
 * layout through toString. storePercentage rewrites one percentage of a named category in that
 * file.
 */
package com.telsalio.vocabbuilder;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Category {
    public int id;
    public String name;
    /**
     * Fields 2 to 5 of a line; storePercentage's field argument uses these positions.
     */
    public int percentageOne = 0, percentageTwo = 0, percentageThree = 0, percentageFour = 0;
    public boolean unlocked = false;
    public int paidVersion;
    /**
     * Text fields are kept as read; the text null in lasong marks a category without a song.
     */
    public String image, sound, lyrics, lasong, ensong;

    public int getPercentageOne() {
        return percentageOne;
    }
    public int getPercentageTwo() {
        return percentageTwo;
    }
    public int getPercentageThree() {
        return percentageThree;
    }
    public int getPercentageFour() {
        return percentageFour;
    }
    public String getLasong() {
        return lasong;
    }
    public String getEnsong() {
        return ensong;
    }

    @Override
    public String toString() {
        // The 13 fields in the order every reader of categoryDatabase.txt parses them.
        return id + ";" + name + ";" + percentageOne + ";" + percentageTwo + ";" + percentageThree + ";" + percentageFour + ";" + unlocked + ";" + paidVersion + ";" + image + ";" + sound + ";" + lyrics + ";" + lasong + ";" + ensong;
    }

    /**
     * Rewrites categoryDatabase.txt (13 fields a line) with field (2 to 5, percentageOne to
     * percentageFour) of the category called name set to percentage.
     */
    static void storePercentage(Context context, String name, int field, int percentage) throws IOException {
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("categoryDatabase.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so joining the parts gives back the
                // line unchanged apart from the new value.
                String[] split = line.split(";", -1);
                if (split[1].equals(name)) {
                    // For example, field 2 with percentage 75 turns 1;Food;50;0;... into
                    // 1;Food;75;0;...; every line whose name matches is changed.
                    split[field] = String.valueOf(percentage);
                }
                lines.add(TextUtils.join(";", split));
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Opening for output with MODE_PRIVATE empties the file, so this happens only after all
        // lines are read; a missing file leaves lines empty, and the file is then written empty.
        FileOutputStream fos = context.openFileOutput("categoryDatabase.txt", Context.MODE_PRIVATE);
        for (String line : lines) {
            fos.write((line + "\n").getBytes());
        }
        fos.close();
    }
}
