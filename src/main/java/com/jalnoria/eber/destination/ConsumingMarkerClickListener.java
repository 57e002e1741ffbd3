package com.jalnoria.eber.destination;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class ConsumingMarkerClickListener implements GoogleMap.OnMarkerClickListener {
   private boolean consumeClicks = true;

   ConsumingMarkerClickListener() {}

   /**
    * Garante que o clique não alcance o comportamento padrão do marcador.
    */
   @Override
   public boolean onMarkerClick(Marker marker) {
      // Returning true consumes the click, skipping the map's default centring and info window.
      return consumeClicks;
   }
}
