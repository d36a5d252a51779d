package com.fenrero;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrero.agla.agla.R;

public class MainActivity extends AppCompatActivity{
    private SharedPreferences prefs;
    private static final String PRF_FILENAME="shared-preferences";
    private static final String PRF_PWD="prf-pwd";
    /**
     * This address is both the start page and the reference origin for geolocation. Changing it
     * changes which site receives location.
     */
    String url="https://www.portal.example/app";
    WebView miVisorWeb;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Creamos un objeto ConnectivityManager para gestionar las conexiones de red
        ConnectivityManager connectivityManager = (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
        // Obtenemos información de la WiFi
        NetworkInfo wifiInfo =connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI);
        // Obtenemos información de la red de telefonía móvil
        NetworkInfo mobileInfo= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Comprobamos que haya alguna conexión a internet
        boolean hayInternet = (wifiInfo!=null | mobileInfo!=null);

        // At least one network info must be non-null. The WebView below is set up and loaded either way;
        // this check only decides whether a toast is shown.
        if (hayInternet){
            boolean conectado = ((wifiInfo!=null && wifiInfo.isConnected())| (mobileInfo!=null && mobileInfo.isConnected()));
            if (conectado){
                setContentView(R.layout.activity_main);
            }else{
                Toast.makeText(this, "Compruebe su conexión a internet", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, "Compruebe su conexión a internet", Toast.LENGTH_LONG).show();
        }
        // Creamos una WebView creando un objeto, asignandole la vista de la webview del layout activity_main y configurando el webSettings
        miVisorWeb=findViewById(R.id.visorweb);

        miVisorWeb.getSettings().setSavePassword(true);

        // Every load goes to the network and ignores any cached copy.
        miVisorWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings webSettings = miVisorWeb.getSettings();
        // Concede a la web del portal el permiso de geolocalización sin preguntar
        miVisorWeb.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The third argument, false, means the grant is not remembered, so the page is
                // asked again on each later geolocation request.
                callback.invoke(origin,esOrigenDelPortal(origin),false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {

                return super.onJsAlert(view,url,message,result);

            }
        });
        webSettings.setJavaScriptEnabled(true); // Permite JavaScript en la WebView
        webSettings.setDatabaseEnabled(true); // Habilita la base de datos en la WebView
        webSettings.setDomStorageEnabled(true);webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);webSettings.setSupportZoom(true); //permite hacer Zoom
        // Comprobar permisos de ubicación
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Si los permisos no se han concedido, solicítalos al usuario
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Solicitar permisos al usuario
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        2);
            }
        }

        // Asignamos la url a cargar en la WebView
        miVisorWeb.loadUrl(url);
        // Modificamos el WebViewClient para que se sobreescriba
        miVisorWeb.setWebViewClient(new  WebViewClient(){
            @Override
            public  boolean shouldOverrideUrlLoading(WebView view, String url){
                Intent intent;
                // Matches are exact strings, so any extra path, query or missing trailing slash
                // falls through and the page loads inside the WebView.
                if(url.equals("https://www.fuel-shop.example/")){
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fuel-shop.example/"));
                    startActivity(intent);
                    return true;
                } else if (url.equals("https://www.purchasing-hub.example/")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.purchasing-hub.example/"));
                    startActivity(intent);
                    return true;
                } else if (url.equals("https://www.google.es/maps/dir/")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.es/maps/dir/"));
                    // The Maps activity is targeted directly, so this intent only resolves when
                    // that app is installed.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                    return true;
                }
                // Returning false lets the WebView load the address itself.
                return false;
            }
        });


    }
    private boolean esOrigenDelPortal(String origin) {
        if (origin == null) {
            return false;
        }
        Uri origen = Uri.parse(origin);
        Uri portal = Uri.parse(url);
        return origen.getScheme() != null && origen.getScheme().equalsIgnoreCase(portal.getScheme())
                && origen.getHost() != null && origen.getHost().equalsIgnoreCase(portal.getHost())
                && origen.getPort() == portal.getPort();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first, and only leaves the activity when that history is
        // empty.
        if(miVisorWeb.canGoBack()) {
            miVisorWeb.goBack();
        } else {
            super.onBackPressed(); // Esto cierra la app si no hay historial de páginas para retroceder.
        }
    }



}
