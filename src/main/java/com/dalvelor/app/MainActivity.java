/*
 * Starts the Capacitor bridge with GtMediaPlugin registered, so the web layer can reach its
 * methods as GtMedia.
 */
package com.dalvelor.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    /**
     * @param savedInstanceState Estado salvo da janela.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registramos o plugin nativo antes de iniciar a ponte.
        registerPlugin(GtMediaPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
