/*
 * Lets the user propose an event by e-mail. onCreate wires the send button. sendProposal reads the
 * three text fields, builds a send intent with a fixed recipient, subject and body, and opens the
 * system chooser. An analytics tracker taken from the application in onCreate records a screen
 * view on each resume and an action hit on each send, so onCreate must run before either of them.
 */
package com.obdania.gians.csfs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Propose an event: the user leaves name, contact and a few words on the event, which are sent by
 * e-mail to the app's address, and is contacted back.
 */
public class ProposeActivity extends AppCompatActivity {
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propose);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_propose);
        setSupportActionBar(toolbar);

        tracker = ((CsfsApp) getApplication()).getTracker();

        findViewById(R.id.propose_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendProposal();
            }
        });
    }

    private void sendProposal() {
        String name = ((EditText) findViewById(R.id.propose_name)).getText().toString();
        String contact = ((EditText) findViewById(R.id.propose_contact)).getText().toString();
        String description = ((EditText) findViewById(R.id.propose_description)).getText().toString();

        String[] addresses = {"info@eventapp.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle e-mail. Empty fields are
        // not checked and go into the body as they are.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "proposta evento");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Nome: " + name + "\nContatto: " + contact +
                "\nEvento: " + description + "\n\n--\ninviato tramite l'app Cosasifastasera\n\n");
        // If no app can take the chooser, the exception becomes a short toast instead of a crash.
        try {
            startActivity(Intent.createChooser(emailIntent, "Invia email..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Nessun programma email installato.", Toast.LENGTH_SHORT).show();
        }
        // This runs after the try, so the hit is recorded even when no e-mail app was found and
        // nothing was sent.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.GA_category_action))
                .setAction("Invia proposta")
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Image~ Proponi");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
