/*
 * Holds one vocabulary word with its category, texts, media addresses, and for each of four modes
 * a mistake count, reuse flag and correct flag, plus two timestamps, and writes it as one
 * ';'-separated line. Words are equal when their ids match, and the hash follows the id.
 */
package com.telsalio.vocabbuilder;

class Word{
    public int id, categoryId;
    public String english, lang, imageAddress, soundAddress;
    /**
     * Counters and flags start at zero and false, so a new Word counts as untried in every mode.
     */
    public int learningMistakes = 0, practisingMistakes = 0, listeningMistakes = 0, spellingMistakes = 0;
    public long time = 0, created = 0;
    public boolean learningCorrect = false, practisingCorrect = false, listeningCorrect = false, spellingCorrect = false;
    public boolean learningReUse = false, practisingReUse = false, listeningReUse = false, spellingReUse = false;
    public String getEnglish(){
        return english;
    }
    public String getLang(){
        return lang;
    }
    public String getImageAddress(){
        return imageAddress;
    }
    public String getSoundAddress(){
        return soundAddress;
    }
    /**
     * Returns only the learning count; the other three modes are not summed.
     */
    public int getMistakes(){
        return learningMistakes;
    }
    public int getId(){
        return id;
    }

    @Override
    public String toString(){
        // Twenty fields: ids, texts, both addresses, four mistake counts, then reuse flags before
        // correct flags, then time and created; null strings print as "null".
        return id +";" +categoryId +";" +english +";" +lang +";" +imageAddress +";" +soundAddress +";" +learningMistakes +";" +practisingMistakes +";" +listeningMistakes +";" +spellingMistakes +";" +learningReUse +";" +practisingReUse +";" +listeningReUse +";" +spellingReUse +";" +learningCorrect +";" +practisingCorrect +";" +listeningCorrect +";" +spellingCorrect +";" +time +";" +created;
    }
    public String toStringTwo(){
        // Same layout without imageAddress and soundAddress, eighteen fields.
        return id +";" +categoryId +";" +english +";" +lang +";" +learningMistakes +";" +practisingMistakes +";" +listeningMistakes +";" +spellingMistakes +";" +learningReUse +";" +practisingReUse +";" +listeningReUse +";" +spellingReUse +";" +learningCorrect +";" +practisingCorrect +";" +listeningCorrect +";" +spellingCorrect +";" +time +";" +created;
    }
    public int getCategoryId(){
        return categoryId;
    }

    @Override
    public boolean equals(Object o){
        return o instanceof Word && id == ((Word)o).id;
    }

    @Override
    public int hashCode() {
        // Uses only id, matching equals, so equal Words hash alike.
        return id * 7;
    }

    public void setLearningCorrect(boolean learningCorrect) {
        this.learningCorrect = learningCorrect;
    }
}
