/*
 * Loads category and word records from private semicolon-separated text files, lets the user wipe
 * learning statistics, and downloads new categories and words from a server. onCreate fills the
 * in-memory lists and the id lists used to skip duplicates, and it records the newest created
 * timestamp. The download button runs HidatsaAsync. That task fetches JSON, merges only unseen ids
 * into the shared lists, rewrites the per-category word files and downloads media into the files
 * directory, while a polling thread copies a shared counter into a progress dialog. When new words
 * arrive, categories are reordered and saved and the activity finishes with result code 4. The
 * home button also reorders and saves categories, then finishes with RESULT_CANCELED.
 */
package com.telsalio.vocabbuilder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in fields that the UI callbacks and the background task share. The task mutates
 * the lists from its worker thread while the activity reads them on the main thread.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Every word read from the per-category files, plus any new ones the download merges in.
     * fillWordsToCategoryFiles writes the files back from this list.
     */
    private List<Word> listOfWords;
    private List<Category> listOfCategories;
    /**
     * Holds only the items added by the latest download. It drives the media downloads, the
     * progress maximum and the final toast counts, and it is cleared at the start of each
     * download.
     */
    private List<Word> listOfNewWords;
    private List<Category> listOfNewCategories;
    /**
     * These hold record ids, not list positions, and the merge checks them to skip items already
     * present.
     */
    private List<Integer> existingCategoryIndexes;
    private List<Integer> existingWordsIndexes;

    /**
     * Created anew by each HidatsaAsync constructor. The polling thread reads it to decide when to
     * stop.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in onCreate on the main thread, so runnables posted to it by the polling thread run on
     * the UI thread.
     */
    private Handler updateHandler;
    /**
     * Largest created value among the loaded words. At 0 the download request leaves out the
     * created parameter and asks for everything.
     */
    private long created = 0;
    /**
     * Count of finished media downloads, failed ones included. It is written by the background
     * task and read by the progress thread; each download starts it again from 0.
     */
    private int progress =0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        final ActionBar ab = getSupportActionBar();
        // The action bar colour comes from a string resource parsed by Color.parseColor.
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        ab.setDisplayHomeAsUpEnabled(true);

        updateHandler = new Handler();

        Button buttonResetStatistics = findViewById(R.id.buttonResetStatistics);

        buttonResetStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                builder.setMessage(R.string.resetStatistics).setCancelable(false)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Zeroes every word's four mistake counters, clears its reuse and
                                // correct flags, and sets time to 0. Only then are the word files
                                // rewritten, so the saved files reflect the reset.
                                for (int i=0;i<listOfWords.size();i++){
                                    listOfWords.get(i).learningMistakes = 0;
                                    listOfWords.get(i).practisingMistakes = 0;
                                    listOfWords.get(i).listeningMistakes = 0;
                                    listOfWords.get(i).spellingMistakes = 0;

                                    listOfWords.get(i).learningReUse = false;
                                    listOfWords.get(i).practisingReUse = false;
                                    listOfWords.get(i).listeningReUse = false;
                                    listOfWords.get(i).spellingReUse = false;

                                    listOfWords.get(i).learningCorrect = false;
                                    listOfWords.get(i).practisingCorrect = false;
                                    listOfWords.get(i).listeningCorrect = false;
                                    listOfWords.get(i).spellingCorrect = false;


                                    listOfWords.get(i).time = 0;
                                }

                                // Must come after the loop above, because it serialises the words
                                // as they are now in listOfWords.
                                fillWordsToCategoryFiles();

                                // Category progress is reset and every category is locked.
                                // fixCategoryOrder unlocks the first category again when the user
                                // leaves through the home button.
                                for (int i=0;i<listOfCategories.size();i++){
                                    listOfCategories.get(i).percentageOne = 0;
                                    listOfCategories.get(i).percentageTwo = 0;
                                    listOfCategories.get(i).percentageThree = 0;
                                    listOfCategories.get(i).percentageFour = 0;
                                    listOfCategories.get(i).unlocked = false;
                                }

                                updateDatabase();
                                Toast.makeText(AboutActivity.this, getString(R.string.succesfullyReset), Toast.LENGTH_LONG).show();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        // The lists are created here, after the reset listener is attached but before any click
        // can run it. loadCategories must run before loadCorrectWords, because the word file names
        // come from the category names.
        listOfWords = new ArrayList<>();
        listOfCategories = new ArrayList<>();
        existingCategoryIndexes = new ArrayList<>();
        existingWordsIndexes = new ArrayList<>();
        listOfNewWords = new ArrayList<>();
        listOfNewCategories = new ArrayList<>();

        loadCategories();
        loadCorrectWords();

        // With no stored categories the up arrow is hidden, so the first run offers no way back
        // until a download succeeds.
        if (listOfCategories.size() ==0){
            ab.setDisplayHomeAsUpEnabled(false);
        }

        final Typeface tf = Typeface.createFromAsset(this.getAssets(), "arial.ttf");

        final Button buttonDownloadNewWords = findViewById(R.id.buttonDownloadNewWords);

        final TextView textViewInfo = findViewById(R.id.textViewInfo);

        if (listOfCategories.size()!=0){
            textViewInfo.setText(R.string.learn_hidatsa_short);

        }else {
            textViewInfo.setText(R.string.learn_hidatsa_long);

        }

        buttonDownloadNewWords.setTypeface(tf);
        textViewInfo.setTypeface(tf);
        buttonResetStatistics.setTypeface(tf);

        buttonDownloadNewWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the task already shows the progress dialog and starts the polling
                // thread, before execute is called.
                HidatsaAsync task = new HidatsaAsync(AboutActivity.this);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // vb_id is -1 until a server reply has stored one. Example: vb_id 7 and created
                // 1500 give "?id=7&os=android&created=1500", while a first run gives
                // "?id=-1&os=android".
                int vb_id = prefs.getInt("vb_id", -1);
                String cred = "?id="+ String.valueOf(vb_id)+"&os=android";
                if (created>0){
                    //created value is available, it is used to ask new words only
                    cred = cred+"&created=" + String.valueOf(created);
                }

                // The query string is appended to the api_address string resource, and the result
                // becomes params[0] in doInBackground.
                task.execute(getString(R.string.api_address) + cred);
            }

        });


    }

    /**
     * Reads categoryDatabase.txt line by line, one category per line, and splits each line into
     * the fields indexed below. The rows are appended to listOfCategories and
     * existingCategoryIndexes, so a caller that reloads must clear both first, as fixCategoryOrder
     * does. A missing file is caught and leaves the lists as they were, which is empty on first
     * run.
     */
    private void loadCategories(){

        FileInputStream categoryInput;

        try {
            categoryInput = openFileInput("categoryDatabase.txt");
            BufferedReader categoryReader = new BufferedReader(new InputStreamReader(categoryInput));
            String categoryData;

            while ((categoryData = categoryReader.readLine()) != null){

                // The field order must match what updateDatabase writes, because it saves each
                // category as its toString text on one line.
                String[] elements=categoryData.split(";");

                Category category = new Category();
                category.id = Integer.valueOf(elements[0]);
                category.name = elements[1];
                category.percentageOne = Integer.valueOf(elements[2]);
                category.percentageTwo = Integer.valueOf(elements[3]);
                category.percentageThree = Integer.valueOf(elements[4]);
                category.percentageFour = Integer.valueOf(elements[5]);
                // Boolean.valueOf yields true only for the text "true" in any case; any other text
                // reads as false.
                category.unlocked = Boolean.valueOf(elements[6]);
                category.paidVersion = Integer.valueOf(elements[7]);
                category.image = elements[8];
                category.sound = elements[9];
                category.lyrics = elements[10];
                category.lasong = elements[11];
                category.ensong = elements[12];


                Log.d("tage", "AboutActivity, loadCategories: " + category.toString());
                listOfCategories.add(category);
                existingCategoryIndexes.add(category.id);
            }

            categoryInput.close();
            categoryReader.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    /**
     * For each loaded category, in list order, reads "<name>WordsDatabase.txt" and parses one word
     * per ';'-separated line. A FileNotFoundException for one category is caught outside the loop,
     * so the categories after it are not read.
     */
    private void loadCorrectWords(){

        FileInputStream wordInput;


        try {
            for (int j=0;j<listOfCategories.size();j++){

                // Example: a category named Animals reads AnimalsWordsDatabase.txt, the same name
                // fillWordsToCategoryFiles writes.
                wordInput = openFileInput(listOfCategories.get(j).name+"WordsDatabase.txt");
                BufferedReader wordReader = new BufferedReader(new InputStreamReader(wordInput));

                String wordData;

                while ((wordData = wordReader.readLine()) != null){

                    String[] elements=wordData.split(";");
                    
                    Word word = new Word();
                    word.id = Integer.valueOf(elements[0]);
                    word.categoryId = Integer.valueOf(elements[1]);
                    word.english = elements[2];
                    word.lang = elements[3];
                    word.imageAddress = elements[4];
                    word.soundAddress = elements[5];
                    word.learningMistakes = Integer.valueOf(elements[6]);
                    word.practisingMistakes = Integer.valueOf(elements[7]);
                    word.listeningMistakes = Integer.valueOf(elements[8]);
                    word.spellingMistakes = Integer.valueOf(elements[9]);
                    word.learningReUse = Boolean.valueOf(elements[10]);
                    word.practisingReUse = Boolean.valueOf(elements[11]);
                    word.listeningReUse = Boolean.valueOf(elements[12]);
                    word.spellingReUse = Boolean.valueOf(elements[13]);
                    word.learningCorrect = Boolean.valueOf(elements[14]);
                    word.practisingCorrect = Boolean.valueOf(elements[15]);
                    word.listeningCorrect = Boolean.valueOf(elements[16]);
                    word.spellingCorrect = Boolean.valueOf(elements[17]);
                    word.time = Long.valueOf(elements[18]);
                    word.created = Long.valueOf(elements[19]);

                    listOfWords.add(word);
                    existingWordsIndexes.add(word.id);
                    // Example: words created at 100, 250 and 180 leave created at 250.
                    if (word.created > created) {
                        //latest created word will be used to ask new words only
                        created = word.created;
                    }
                }
                wordReader.close();
                wordInput.close();
            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    /**
     * Reloads categories from categoryDatabase.txt, discarding the in-memory list, so categories
     * saved just before by updateDatabase are included. It then rebuilds the order with every
     * paidVersion 0 category first and every paidVersion 1 category after, each group keeping file
     * order; categories with other paidVersion values are dropped from the rewritten file.
     * Example: A(1), B(0), C(1), D(0) becomes B, D, A, C, and B is unlocked. Finally the file is
     * saved.
     */
    private void fixCategoryOrder(){
        listOfCategories.clear();
        existingCategoryIndexes.clear();
        loadCategories();
        List<Category> tempList = new ArrayList<>();

        for (int i=0;i<listOfCategories.size();i++){
            if (listOfCategories.get(i).paidVersion == 0){
                tempList.add(listOfCategories.get(i));
            }
        }

        for (int i=0;i<listOfCategories.size();i++){
            if (listOfCategories.get(i).paidVersion == 1){
                tempList.add(listOfCategories.get(i));
            }
        }

        tempList.get(0).unlocked = true;

        listOfCategories.clear();
        listOfCategories.addAll(tempList);
        updateDatabase();
    }

    /**
     * For each category, collects the words whose categoryId equals the category id and overwrites
     * that category's file with them, one line each. Words whose categoryId matches no category
     * are written to no file. The work grows with categories × words.
     */
    private void fillWordsToCategoryFiles(){


        for (int i = 0;i<listOfCategories.size();i++){

            List<Word> tempList = new ArrayList<>();

            for (int j = 0;j<listOfWords.size();j++){

                if (listOfWords.get(j).categoryId == listOfCategories.get(i).id){

                    tempList.add(listOfWords.get(j));
                }
            }
            FileOutputStream output;
            try {
                // MODE_PRIVATE truncates the file, so it always holds exactly the current words of
                // that category.
                output = openFileOutput(listOfCategories.get(i).name+"WordsDatabase.txt", Context.MODE_PRIVATE);
                for (int k = 0; k < tempList.size(); k++) {
                    // Writes the word's toString text as one line, the layout loadCorrectWords
                    // parses back.
                    output.write(tempList.get(k).toString().getBytes());
                    output.write("\n".getBytes());
                }
                output.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Overwrites categoryDatabase.txt with one line per category in the current list order, and
     * loadCategories reads that order back.
     */
    private void updateDatabase(){

        FileOutputStream output;

        try {
            output = openFileOutput("categoryDatabase.txt", Context.MODE_PRIVATE);

            for (int i=0;i<listOfCategories.size();i++){
                output.write(listOfCategories.get(i).toString().getBytes());
                Log.d("tage", "AboutActivity, updateDatabase: " + listOfCategories.get(i).toString());
                output.write("\n".getBytes());
            }
            output.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Reordering and saving happen before finish, so the caller sees the paid/free
                // order with the first category unlocked.
                fixCategoryOrder();
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * A raw AsyncTask whose only parameter is the request URL and whose result is a status string:
     * "ok", "error" or "wrongpw". The constructor runs on the UI thread, doInBackground does the
     * network and file work, and onPostExecute reports the outcome and may finish the activity.
     */
    public class HidatsaAsync extends AsyncTask{

        public String response = "";

        /**
         * Called from the click handler on the UI thread, which is where the dialog may be shown.
         * It resets the shared progress counter to 0 for the new download.
         */
        public HidatsaAsync(Context context) {

            progressDialog = new ProgressDialog(AboutActivity.this);
            progressDialog.setTitle(getString(R.string.wait));
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.downloadingDatabase));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progress = 0;

            progressDialog.show();

            // Polling thread: every 2 seconds it copies progress into the dialog from the UI
            // thread, until the dialog is dismissed.
            new Thread(new Runnable() {

                public void run() {
                    try {
                        // Sleeps 2 seconds before each update and exits once the dialog is no
                        // longer showing, whether the dialog was closed here or by onPostExecute.
                        while (progressDialog.isShowing()) {
                            Thread.sleep(2000);
                            updateHandler.post(new Runnable() {
                                public void run() {
                                    progressDialog.setProgress(progress);
                                }
                            });
                            // doInBackground sets the maximum to the number of media files, and
                            // the dialog closes here once the shown progress equals it.
                            if (progressDialog.getProgress() == progressDialog.getMax()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Object doInBackground(Object[] params) {

            // Both new-item lists are emptied so counts and media downloads cover only this run.
            listOfNewCategories.clear(); //clear old data
            listOfNewWords.clear();
            int nbrMediaFiles = 0;
            String myUrl = String.valueOf(params[0]);
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();

            try {
                // The URL is lowercased first, so a scheme in any letter case selects the HTTPS
                // client.
                if (myUrl.toLowerCase().contains("https://")) {           // https uses the default SSL socket factory

                    SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                    HttpParams connManagerParams = new BasicHttpParams();
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("https", sf, 443));
                    ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(connManagerParams, schemeRegistry);

                    httpclient = new DefaultHttpClient(ccm, connManagerParams);


                }

                // Errors while building the request are only logged, and the request below is
                // tried either way.
                httpGet.setURI(new URI(myUrl));

            } catch (Exception e1) {
                System.out.println("error with http get method");
                e1.printStackTrace();

            }

            String status;
            try {
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String res = EntityUtils.toString(entity);


                // The server's plain-text reply "wrong pw" returns before any JSON parsing or
                // media download, and onPostExecute then dismisses the dialog.
                if (res.equals("wrong pw")) {

                    return "wrongpw";
                }

                // The reply must be an object holding the arrays words and categories and the
                // values id and token. A non-numeric id makes Integer.valueOf throw, which ends in
                // status "error".
                JSONObject result = new JSONObject(res);

                JSONArray words = result.getJSONArray("words");
                JSONArray categories = result.getJSONArray("categories");

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("vb_id", Integer.valueOf(result.getString("id")));
                editor.putString("vb_token", result.getString("token"));

                // commit writes synchronously, which happens here on the worker thread.
                if (editor.commit()) {
                    Log.e("TAG","successfully saved");
                }

                int id = prefs.getInt("vb_id", -1);
                Log.e("TAG", String.valueOf(id));


                    // When no categories are loaded, each received category is added without
                    // checking or updating existingCategoryIndexes. Otherwise only ids not yet
                    // listed are added and recorded.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject jsonObject = categories.getJSONObject(i);
                        Category category = new Category();
                        category.id = jsonObject.getInt("id");
                        category.name = jsonObject.getString("name");
                        category.paidVersion = jsonObject.getInt("paid");
                        // If any of lasong, ensong or lyrics is missing, getString throws and all
                        // three become "null", even ones already read. Example: lasong present and
                        // ensong missing leaves lasong as "null".
                        try {


                            // Empty strings are also stored as "null", so later checks treat them
                            // as absent.
                            if (jsonObject.getString("lasong").equals("")) {
                                category.lasong = "null";
                            } else {
                                category.lasong = jsonObject.getString("lasong");
                            }

                            if (jsonObject.getString("ensong").equals("")) {
                                category.ensong = "null";
                            } else {
                                category.ensong = jsonObject.getString("ensong");
                            }

                            if (jsonObject.getString("lyrics").equals("")) {
                                category.lyrics = "null";
                            } else {
                                category.lyrics = jsonObject.getString("lyrics");
                            }
                        } catch (Exception e) {
                            category.lasong = "null";
                            category.ensong = "null";
                            category.lyrics = "null";
                        }

                        // A JSON null is stored as the string "null"
                        category.image = jsonObject.isNull("img") ? "null" : jsonObject.getString("img");
                        category.sound = jsonObject.isNull("sound") ? "null" : jsonObject.getString("sound");

                        Log.d("tage", "HidatsaAsync, doInBackground: " + category.toString());
                        if (listOfCategories.size() == 0) {
                            listOfCategories.add(category);
                            listOfNewCategories.add(category);

                        } else if (!existingCategoryIndexes.contains(category.id)) {
                            listOfCategories.add(category);
                            existingCategoryIndexes.add(category.id);
                            listOfNewCategories.add(category);
                        }

                    }


                // img and sound are read with getString, which turns a JSON null into the text
                // "null", the marker the media loops test for.
                for (int j = 0;j<words.length();j++){
                    JSONObject jsonObject = words.getJSONObject(j);
                    Word word = new Word();
                    word.id = jsonObject.getInt("id");
                    word.english = jsonObject.getString("en");
                    word.lang = jsonObject.getString("la");
                    word.imageAddress = jsonObject.getString("img");
                    word.soundAddress = jsonObject.getString("sound");
                    word.categoryId = jsonObject.getInt("category");
                    word.created = jsonObject.getLong("created");

                    // A word whose id is already known is skipped entirely, so its stored text and
                    // statistics are kept as they were.
                    if (!existingWordsIndexes.contains(word.id)){
                    listOfWords.add(word);
                    existingWordsIndexes.add(word.id);
                    listOfNewWords.add(word);}

                }


                // Word files are rewritten before any media download, so the new words are saved
                // even if media fails. categoryDatabase.txt is written only later, in
                // onPostExecute.
                fillWordsToCategoryFiles();

                status = "ok";
            }

            catch(Exception e){
                e.printStackTrace();
                Log.d("tage", e.toString());
                // After a failure the media steps below still run for whatever was added to the
                // new lists before the exception.
                status = "error";

            }

            // Counts one file per non-"null" address. Example: 3 new words, two with images and
            // one with sound, plus one new category with only an image, give a maximum of 4.
            for (int j = 0; j < listOfNewWords.size(); j++) {
                if (!listOfNewWords.get(j).imageAddress.equals("null")) {
                    nbrMediaFiles ++;
                }
                if (!listOfNewWords.get(j).soundAddress.equals("null")){
                    nbrMediaFiles ++;
                }
            }
            for (int j = 0; j < listOfNewCategories.size(); j++) {
                if (!listOfNewCategories.get(j).image.equals("null")) {
                    nbrMediaFiles ++;
                }
                if (!listOfNewCategories.get(j).sound.equals("null")){
                    nbrMediaFiles ++;
                }
            }
            progressDialog.setMax(nbrMediaFiles);

            // Downloads run in this order: category images, category sounds, word images, word
            // sounds. Each attempt, success or failure, adds 1 to progress, so a full pass brings
            // the counter up to the maximum.
            downloadCategoryFiles();
            for (int j = 0; j < listOfNewWords.size(); j++) {
                if (!listOfNewWords.get(j).imageAddress.equals("null")) {
                    int responseCode = 0;
                    try{

                        URL url = new URL(listOfNewWords.get(j).imageAddress);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        urlConnection.connect();
                        responseCode = urlConnection.getResponseCode();
                        InputStream inputStream = urlConnection.getInputStream();
                        // Saved as <word id>.jpg in the files directory. Category media get a "c"
                        // after the id, so word and category ids of the same value do not collide.
                        OutputStream output = new FileOutputStream(getFilesDir().getPath()+"/"+listOfNewWords.get(j).id+".jpg");
                        byte[] buffer = new byte[1024];
                        int bytesRead = 0;

                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                        }
                        urlConnection.disconnect();
                        progress++;
                        output.flush();
                        output.close();
                        inputStream.close();
                        Log.d("TAGE", listOfNewWords.get(j).imageAddress + ",..., "+String.valueOf(responseCode)+", gets ID: "+listOfNewWords.get(j).id);
                    }
                    catch (Exception e) {
                        // A failed download is logged and still counted, so the dialog can reach
                        // its maximum.
                        Log.e("TAGE", listOfNewWords.get(j).imageAddress + ",..., "+String.valueOf(responseCode)+", gets ID: "+listOfNewWords.get(j).id);
                        progress++;
                        e.printStackTrace();

                    }
                }
            }

            for (int j = 0; j < listOfNewWords.size(); j++) {
                if (!listOfNewWords.get(j).soundAddress.equals("null")){
                    int responseCode = 0;
                    try {
                        URL url = new URL(listOfNewWords.get(j).soundAddress);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        urlConnection.connect();
                        responseCode = urlConnection.getResponseCode();
                        // The sound is read through url.openStream, a second request to the same
                        // URL, while responseCode comes from the first connection.
                        InputStream input = new BufferedInputStream(url.openStream());
                        // The file suffix comes from the mp3 string resource and follows the word
                        // id.
                        OutputStream output = new FileOutputStream(getFilesDir().getPath()+"/"+listOfNewWords.get(j).id+ getString(R.string.mp3));
                        byte data[] = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        progress++;
                        urlConnection.disconnect();
                        output.flush();
                        output.close();
                        input.close();
                        Log.d("TAGE", listOfNewWords.get(j).soundAddress + ",..., "+String.valueOf(responseCode)+", gets ID: "+listOfNewWords.get(j).id);

                    } catch (Exception e) {
                        progress++;
                        Log.e("TAGE", listOfNewWords.get(j).soundAddress + ",..., "+String.valueOf(responseCode)+", gets ID: "+listOfNewWords.get(j).id);
                        e.printStackTrace();

                    }
                }
            }
            // The status is returned only after all media attempts, so onPostExecute runs once
            // downloading is over.
            return status;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (o.equals("wrongpw")){
                Toast.makeText(getApplicationContext(), "Incorrect Password", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
            else if (o.equals("error")){
                Toast.makeText(getApplicationContext(), getString(R.string.chechConnection), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }


            else {
                if (!listOfNewCategories.isEmpty()){
                    updateDatabase();
                }
                progressDialog.dismiss();

                // When no new words arrived, the user stays on the screen with a notice, even if
                // new categories were saved.
                if (listOfNewWords.size()==0){
                    Toast.makeText(getApplicationContext(), getString(R.string.nothingToDownload), Toast.LENGTH_LONG).show();
                }

                else {


                    Toast.makeText(getApplicationContext(), getString(R.string.succesfullyDonwloaded)+"("+listOfNewCategories.size()+ " "+getString(R.string.newCategories)+", "+listOfNewWords.size()+ " "+getString(R.string.newWords)+")", Toast.LENGTH_LONG).show();
                    // Reorders and saves categories, then finishes with result code 4 rather than
                    // RESULT_CANCELED.
                    fixCategoryOrder();
                    setResult(4);
                    finish();

                }
            }
        }

        /**
         * Downloads the image and then the sound of each new category, like the word loops, into
         * files named <id>c.jpg and <id>c plus the mp3 resource suffix. It is called from
         * doInBackground, so it runs on the worker thread and adds to the same progress counter.
         */
        private void downloadCategoryFiles(){
            Log.d("tag", "HidatsaAsync, downloadCategoryFiles: ");
            for (int j = 0; j < listOfNewCategories.size(); j++) {
                if (!listOfNewCategories.get(j).image.equals("null")) {
                    int responseCode = 0;
                    try{

                        URL url = new URL(listOfNewCategories.get(j).image);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        urlConnection.connect();
                        responseCode = urlConnection.getResponseCode();
                        InputStream inputStream = urlConnection.getInputStream();
                        OutputStream output = new FileOutputStream(getFilesDir().getPath()+"/"+listOfNewCategories.get(j).id+ "c" + ".jpg");
                        byte[] buffer = new byte[1024];
                        int bytesRead = 0;

                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                        }
                        urlConnection.disconnect();
                        progress++;
                        output.flush();
                        output.close();
                        inputStream.close();
                        Log.d("TAGE", listOfNewCategories.get(j).image + ",..., "+String.valueOf(responseCode)+", gets ID: "+listOfNewCategories.get(j).id);
                    }
                    catch (Exception e) {
                        Log.e("TAGE", listOfNewCategories.get(j).image + ",..., "+String.valueOf(responseCode)+", gets ID: "+listOfNewCategories.get(j).id);
                        progress++;
                        e.printStackTrace();

                    }
                }
            }

            for (int j = 0; j < listOfNewCategories.size(); j++) {
                if (!listOfNewCategories.get(j).sound.equals("null")){
                    int responseCode = 0;
                    try {
                        URL url = new URL(listOfNewCategories.get(j).sound);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        urlConnection.connect();
                        responseCode = urlConnection.getResponseCode();
                        InputStream input = new BufferedInputStream(url.openStream());
                        OutputStream output = new FileOutputStream(getFilesDir().getPath()+"/"+listOfNewCategories.get(j).id+ "c" + getString(R.string.mp3));
                        byte data[] = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        progress++;
                        urlConnection.disconnect();
                        output.flush();
                        output.close();
                        input.close();
                        Log.d("TAGE", listOfNewCategories.get(j).sound + ",..., "+String.valueOf(responseCode)+", gets ID: "+listOfNewCategories.get(j).id);

                    } catch (Exception e) {
                        progress++;
                        Log.e("TAGE", listOfNewCategories.get(j).sound + ",..., "+String.valueOf(responseCode)+", gets ID: "+listOfNewCategories.get(j).id);
                        e.printStackTrace();

                    }
                }
            }
        }
    }

}
