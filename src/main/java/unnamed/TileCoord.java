package unnamed;

/**
 * Tile position of a point in the slippy-map scheme: 2^zoom tiles per side, 256 pixels per tile.
 */
public final class TileCoord {

    public int tileX;
    
    public int tileY;
    
    /**
     * x offset of the coordinate from left top of tile.
     */
    public int offsetX;
    
    /**
     * y offset of the coordinate from left top of tile.
     */
    public int offsetY;
    
    /**
     * Computes the latitude for the given tile-point (on given tileZoom-level).
     * 
     * @param tileY the tile-y to compute latitude for.
     * @param offsetY   the number of y pixels on tile to compute
     *                  latitude for.
     * @param tileZoom  the zoom-level of the given tile.
     * @return          the latitude equivalent to the given tile and zoom-level.
     */
    public static double tileYToLatitude(int tileY, int offsetY, int tileZoom) {
    	//  n=2 ^ zoom
    	//  Latitude Y (in radians)
    	//  			MATH.atan(MATH.sinh(MATH.pi * (1 - 2 * (ytile/n))))
    	//  Latitude Y (in degrees)
    	//  			(180 / MATH.pi) * (MATH.atan(MATH.sinh(MATH.pi * (1 - 2 * (ytile / n)))))

    	// OSM simplifies this equation as:
    	// lat_deg = ytile_to_lat(ytile+yoffset/256., zoom)
    	
        double pi = Math.PI;
        double n = MathUtil.pow(2, tileZoom);
        // Fractional tile row; tile 3 with offset 128 gives 3.5.
        double position = tileY + offsetY / (double) tileHeight();
        double mercN = pi * (1.0d - ((2.0d * position) / n));
        // sinh(x) is computed from tanh(x) = (e^2x - 1) / (e^2x + 1)
        double e     = MathUtil.exp(2.0d * mercN);
        double g     = (e - 1.0d) / (e + 1.0d);
        // g is tanh(mercN), and atan(g / sqrt(1 - g²)) equals asin(tanh(mercN)), which is the
        // latitude in radians.
        double d     = MathUtil.atan(g / Math.sqrt(1.0d - (g * g)));

        return (d * 180) / pi;
    }

    /**
     * Computes the longitude for the given tile-point (on given tileZoom-level).
     * 
     * @param tileX the tile-x to compute longitude for.
     * @param offsetX   the number of x pixels on tile to compute
     *                  longitude for.
     * @param tileZoom  the zoom-value to calculate on.
     * @return          the longitude equivalent to the given pixel and
     *                  zoom-level.
     */
    public static double tileXToLongitude(int tileX, int offsetX, int tileZoom) {
    	// n=2 ^ zoom
    	// Longitude X (in degrees)
    	// xtile / n * 360.0 - 180.0

    	// OSM simplifies this equation as:
    	// lon_deg = xtile+xoffset/256. / n * 360.0 - 180.0

        double n = MathUtil.pow(2, tileZoom);
        double position = tileX + offsetX / (double) tileWidth();
        // At zoom 1, tile 1 with offset 0 gives 1/2 * 360 - 180 = 0 degrees.
        return (position / n) * 360.0d - 180.0d;
    }

    /**
     * Constructs a TileCoord object with given latitude and longitude.
     * 
     * @param latitude the latitude to transform.
     * @param longitude the longitude to transform.
     * @param tileZoom the zoom-level of the world-map.
     * @throws Exception if something really bad should have happened.
     */
    public TileCoord(double latitude, double longitude, int tileZoom) throws Exception {
    	// Latitude, OSM formula:
    	// lat_rad = radians(lat_deg)
    	// ytile = (1.0 - log(tan(lat_rad) + (1 / cos(lat_rad))) / PI) / 2.0 * n
    	
    	// Longitude, OSM formula:
    	// xtile = (lon_deg + 180.0) / 360.0 * n

    	// Tile position of the longitude
    	double positionX = (longitude + 180.0d) / (360.0d / MathUtil.pow(2, tileZoom));
    	double floorX = Math.floor(positionX);
    	
    	// The fractional part of the position is the pixel offset within the tile
    	offsetX = (int) (tileWidth() * (positionX - floorX));
    	tileX = (int) floorX;
    	
        double pi = Math.PI;
        double n = MathUtil.pow(2, tileZoom);
        
        // Latitudes outside ±90 are folded back by 180 degrees before projecting.
        if (latitude > 90) {
            latitude -= 180.0d;
        }
            
        if (latitude < -90){
            latitude += 180.0d;
        }
        
        double latitude_rad = (pi * latitude) / 180.0d;
        double positionY;
        
        double sin = Math.sin(latitude_rad);
        double in = 1+sin;
        double sn = 1-sin;
        double dn = in/sn;
            
        // log((1 + sin) / (1 - sin)) is twice the Mercator y, which is why it is halved below.
        double twiceMercatorY = MathUtil.log(dn);

        // At latitude 0 the log is 0, so the row is n / 2, the middle of the map.
        positionY = (1.0d - 0.5d * twiceMercatorY / pi) / 2.0d * n;

        double floorY = Math.floor(positionY);

        // The fractional part of the position is the pixel offset within the tile
        offsetY = (int) (tileHeight() * (positionY - floorY));
        tileY = (int) floorY;

        System.out.println("zoom=" + tileZoom);
    }

    /**
     * Both return 2^zoom; zoom 3 gives 8 tiles.
     */
    public static int tilesPerSide(int zoom) {
        return (int) MathUtil.pow(2, zoom);
    }

    public static int tilesPerRow(int zoom) {
        return (int) MathUtil.pow(2, zoom);
    }

    public static int tileWidth() {
        return 256;
    }


    /**
     * Gets the height of a tile.
     * 
     * @return the height of a tile.
     */
    public static int tileHeight() {
        return 256;
    }
}
