package net.renberia.appsport.interfaces;

import android.support.v4.app.Fragment;

/**
 * Interface de centralisation des réactions entre les fragments et l'activité conteneur.
 * Ce mécanisme permet de centraliser en un seul endroit les fragments à charger suivant
 * la méthode appelée.
 */


public interface FragmentInteractionInterface {
    /**
     * Called by a fragment to ask the hosting activity to show another fragment. The activity
     * decides which fragment is loaded, and the bundle string travels with the request.
     */
    public void loadFragment(Fragment fragment, String bundle);
}
