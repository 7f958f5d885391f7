/*
 * Shows an activation screen and opens the activation activity for a result on the first resume. A
 * RESULT_OK reply runs the license checker and then closes the screen. If the intent carries
 * response code 80, the screen instead shows a blocked text, hides the activate button and does
 * not launch automatically. LicenseManager2.active is true while the screen is resumed and is
 * cleared on exit or destroy. When started from the app, exiting opens InfoActivity.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zendezo.slideit.InfoActivity;
import com.zendezo.slideit.vt.lite.R;

/**
 * View for user interaction when a required activation is not performed.
 */
public class MobirooActivationActivity extends Activity implements View.OnClickListener {

  // request code for starting mobiroo activation activity
  private final int requestCode = 1000;
  
  /**
   * Read from an intent extra in onCreate. It decides whether the checker gets a LicenseManager2
   * instance and whether exit goes on to InfoActivity.
   */
  private boolean  startedFromApp = false;
  /**
   * Makes onResume open the activation only once. onResume clears it, and setupButtons clears it
   * for response code 80.
   */
  private boolean  launchPending = true;

  // ======= Constructor ======= //
  
  public MobirooActivationActivity() {
    super();  
    startedFromApp = false;
    launchPending = true;
  }
  
  // ======= Interface ======= // 
  
  private void checkActivation() {
    
    try {
      LicenseManager2 licensemgr = null;
      
      // When started from the app, the checker is built with a null manager.
      if (!startedFromApp)
        licensemgr = LicenseManager2.getInstance(this);
      
      AccessLicenseChecker licensechecker = new AccessLicenseChecker(this, licensemgr);
      // Reports a positive result and then blocks access. An exception from either call is
      // swallowed, and the finally block closes the screen in every case.
      licensechecker.onLicenseResult(true);
      licensechecker.blockAccess();
      
    } catch (Exception e) {
      
    } finally {

      exitActivation(); 
    }
    
  }
  
  private void setupButtons(View view) {

    launchPending = true;
    boolean disabled = false;
    
    try {
      Intent i = getIntent();
      int res = i.getIntExtra("com.zendezo.slideit.Responsecode", -1);
      // Only exactly 80 matches. When the extra is absent, res is -1.
      if (res > 0 && res == 80) {
        disabled = true;
        launchPending = false;
        TextView to = (TextView) view.findViewById(R.id.text_mobiroo_activate);
        if (to != null)
          to.setText(R.string.txt_vermobiroo_block);
      }
      
    } catch (Exception e) {
    }
    
    try {
      View btn = view.findViewById(R.id.btn_mobiroo_activate);
      // The button is hidden rather than given a listener. INVISIBLE keeps the space it takes in
      // the layout.
      if (disabled == true)
        btn.setVisibility(View.INVISIBLE);
      else
        btn.setOnClickListener(this);
      
      // If a view lookup above throws, the catch skips the rest, so the OK button is not wired.
      view.findViewById(R.id.btn_mobiroo_ok).setOnClickListener(this);
      
    } catch (Exception e) { }
    
  }

  private void openActivation() {

    Intent i = new Intent(this, MobirooActivity.class);
    // The result comes back to onActivityResult under the same requestCode, 1000.
    startActivityForResult(i, requestCode);

  }

  private void exitActivation() {

    try {
      
      // Cleared before finish(). onDestroy clears it again.
      LicenseManager2.active = false;
 
      if (startedFromApp) {
        Intent i = new Intent(this, InfoActivity.class);
        startActivity(i);
      }
      
    } catch (Exception e) {
      
    } finally {
      finish();
    }
  }
  

  // ======= Overloaders Activity ======= //
  
    
  /** receive mobiroo sdk result  */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
      if(requestCode == this.requestCode)
      {
          // Any other result leaves the screen open. onResume runs again on return, but
          // launchPending is already false, so the activation is not relaunched.
          if(resultCode == RESULT_OK)
          {
              checkActivation();
          }
      }
      super.onActivityResult(requestCode, resultCode, data);
  }
  
  
  // ======= Overloaders interfaces ======= //
  
  @Override
  public void onClick(View view) {

    switch (view.getId()) {
    case R.id.btn_mobiroo_activate:
      openActivation();
      break;

    case R.id.btn_mobiroo_ok:
      exitActivation();
      break;

    default:
      break;
    }
  }

  // ======= Overloaders Activity ======= //


  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LicenseManager2.active = true;
            
    // Window features must be requested before setContentView adds any content.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    // Whether the activity was started from the app
    startedFromApp = getIntent().getBooleanExtra("com.zendezo.slideit.Startfromapp", false);
    
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.view_mobirooactivation, null);
    
    // The buttons are wired and launchPending is settled before setContentView and before the
    // first onResume reads it.
    setupButtons(view);
   
    setContentView(view);
    
  }
  
  /** onDestroy */
  @Override
  protected void onDestroy() {
    LicenseManager2.active = false;
    super.onDestroy();
  }

  /** onResume */
  @Override
  protected void onResume() {
    super.onResume();
    
    LicenseManager2.active = true;

    if (launchPending) {
      launchPending = false;
      openActivation();
    }

  }

  /** Stop activity */
  @Override  
  protected void onStop() {
    super.onStop();        
  }  

}
