/*
 * Home screen with a welcome title, a keyword search box and a button that opens the cabinet, the
 * last two handled by CabinetActivity. Two hidden gestures count taps: five taps on the title show
 * the stored database date and version parameters in a toast, and five taps on the email view copy
 * the database file to external storage and offer the copy as an attachment through an email
 * chooser. The tap counters are fields set to zero in onCreateView and again after each fifth tap.
 */
package cr.liquorcabinet.Fragments;

import android.Manifest;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.DB.DBConnection;
import cr.liquorcabinet.DB.ParametersDBHelper;
import cr.liquorcabinet.Models.Parameter;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HomeFragment extends Fragment {
    private View myView;
    private TextView myTextView;
    private EditText searchEditText;
    private Button goToCabinetButton;

    /**
     * Each counter fires on its fifth tap and starts over, so taps 5, 10 and 15 each fire the
     * gesture.
     */
    private int clickCount;
    private int clickCountEmail;

    private View sendEmail;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.fragment_home, container, false);

        // Loaded from the app assets once per view and shared by the title and the cabinet button.
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/tabitha.ttf");
        myTextView = (TextView) myView.findViewById(R.id.welcomeTextView);
        myTextView.setTypeface(myTypeface);

        clickCount = 0;

        myTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                if (clickCount == 5) {
                    clickCount = 0;

                    ParametersDBHelper parametersDBHelper = new ParametersDBHelper(getActivity());
                    // Both parameters are read by name and their values shown as stored.
                    Parameter dbDate = parametersDBHelper.getParameter("force_update_db");
                    Parameter dbVersion = parametersDBHelper.getParameter("db_version");

                    Toast.makeText(getActivity(), "DB Date Version: " + dbDate.getValue() + "\n Version Number: " + dbVersion.getValue(), Toast.LENGTH_LONG).show();

                }
            }
        });

        sendEmail = myView.findViewById(R.id.sendEmail);

        clickCountEmail = 0;

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    clickCountEmail++;
                    if (clickCountEmail == 5) {
                        clickCountEmail = 0;

                        // The permission request is asynchronous, so the copy below goes ahead
                        // without waiting for the user's answer.
                        checkPermisos();

                        // The source is lc.db under DBConnection.DB_PATH; the copy is written as
                        // lcbk.db at the root of external storage, replacing any earlier copy.
                        String mPath = DBConnection.DB_PATH;

                        String mFile = "lc.db";

                        File src = new File(mPath, mFile);

                        File dst = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "lcbk.db");
                        copyFile(src, dst);

                        // The message/rfc822 type limits the chooser to apps that handle mail, and
                        // the attachment is a file Uri of the copy.
                        final Intent iEmail = new Intent(Intent.ACTION_SEND);
                        iEmail.setType("message/rfc822");
                        iEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"dbbackup@mail.example"});
                        iEmail.putExtra(Intent.EXTRA_SUBJECT, "LC Data");
                        iEmail.putExtra(Intent.EXTRA_TEXT, "");
                        iEmail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dst));
                        try {
                            // the user can choose the email client
                            startActivity(Intent.createChooser(iEmail, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (IOException e) {
                    // A failed copy stops before the intent is built and is reported in a toast;
                    // the counter has already been reset.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "The database could not be copied.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        goToCabinetButton = (Button) myView.findViewById(R.id.goToCabinetButton);
        goToCabinetButton.setTypeface(myTypeface);


        searchEditText = (EditText) myView.findViewById(R.id.searchEditText);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only a non-blank keyword is sent, trimmed, so "  rum " becomes "rum"; blank
                    // or whitespace-only input shows an alert instead.
                    if (!searchEditText.getText().toString().trim().equals(""))
                        ((CabinetActivity) getActivity()).showSearch(searchEditText.getText().toString().trim());
                    else
                        UIUtils.showAlert(getActivity(), "Please enter a valid keyword to do the related search", "Empty keyword");
                    handled = true;
                }
                return handled;
            }
        });

        goToCabinetButton.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {

                                                     ((CabinetActivity) getActivity()).showCabinetFrag();

                                                 }
                                             }

        );

        return myView;
    }

    /**
     * Copies in 1024-byte chunks, writing only the bytes each read returned: a 2500-byte file is
     * written as 1024, 1024 and 452 bytes. The destination is created or truncated,
     * try-with-resources closes both streams even when a read or write throws, and the exception
     * then reaches the caller.
     */
    public void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Write and read permissions are checked separately, and each denied one is requested on its
     * own with request code 1; the answers go to the activity's permission callback, not to this
     * method.
     */
    private void checkPermisos() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }

        int permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);


        if (permissionCheck2 == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);

        }

    }
}
