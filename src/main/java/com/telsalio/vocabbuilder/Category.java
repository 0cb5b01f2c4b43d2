package com.telsalio.vocabbuilder;

public class Category {
    public int id;
    public String name;
    public int percentageOne = 0, percentageTwo = 0, percentageThree = 0, percentageFour = 0;
    public boolean unlocked = false;
    public int paidVersion;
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
}
