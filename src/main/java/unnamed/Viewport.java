package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A viewport has following properties:
 * 
 * <ul>
 * <li>width - the width of the viewport to be rendered.</li>
 * <li>height - the height of the viewport to be rendered.</li>
 * <li>tile_x_center - the X-position of the center-point of the viewport</li>
 * <li>tile_x_center_offset - the OFFSET of the X-position of the center point. If the
 *     absolute value of this property is the same as the TileCoord.tileWidth() (e.g. 256), then
 *     drop the offset value and let the value of tile_x_center increment one unit.</li>
 * <li>tile_y_center - the Y-position of the center-point of the viewport</li>
 * <li>tile_y_center_offset - the OFFSET of the Y-position of the center point. If the
 *     absolute value of this property is the same as the TileCoord.tileHeight() (e.g. 256), then
 *     drop the offset value and let the value of tile_y_center increment one unit.</li>
 * </ul>
 * 
 */
public final class Viewport {

    /**
    * The X value of the center tile.
    */
    public int tileX;
    
    /**
    * The offset (from this.tileX) of the center-point within this X-center-tile.
    * The value should always be lower than TileCoord.tileWidth(), else
    * we have to increment tileX.
    */
    public int offsetX;

    /**
     * The Y value of the center tile.
     */
    public int tileY;
    
    /**
     * The offset of the center-point within the Y-center-tile (from
     * this.tileY). The value should always be lower than
     * TileCoord.tileHeight(), else we have to increment tileY.
     */
    public int offsetY;

    /**
     * Top-left tile and pixel offset of the viewport; the offset stays within (-tileWidth, 0].
     */
    public int startTileX;

    public int startOffsetX;

    public int startTileY;
    
    public int startOffsetY;

    private int width;

    private int height;    

    /**
     * Constructs a new viewport.
     * 
     * @param input the stream containing the stored viewport.
     * @throws Exception if the data could not be read.
     */
    public Viewport(DataInputStream input) throws Exception {
        // Field order must match save().
        this.width = input.readInt();
        System.out.println("cWIDTH=" + width);

        this.height = input.readInt();

        this.tileX = input.readInt();
        this.offsetX = input.readInt();

        this.tileY = input.readInt();
        this.offsetY = input.readInt();
        
        computeStartOffsets();
    }
    
    /**
     * Constructs a new viewport with the given geographic position and zoom-level.
     * 
     * @param latitude the latitude coordinate for this object.
     * @param longitude the longitude coordinate for this object.
     * @param tileZoom the zoom-level of the world-map.
     * @throws Exception if something really bad has happened.
     */
    public Viewport(double latitude, double longitude, int tileZoom) throws Exception {
        // Convert the position to tile coordinates
        TileCoord localPosition = new TileCoord(latitude, longitude, tileZoom);

        // The viewport covers the screen
        this.width = MyConstants.screenWidth;
        this.height = MyConstants.screenHeight;
        
        this.offsetX = localPosition.offsetX;
        this.tileX = localPosition.tileX;
        this.offsetY = localPosition.offsetY;
        this.tileY = localPosition.tileY;

        // Reset startX / startY
        computeStartOffsets();
    }
    
    /**
     * Persists this object to given output-stream.
     * 
     * @param output the output-stream which the ViewPort should be written to.
     */
    public final void save(DataOutputStream output) throws Exception {
        output.writeInt(this.width);
        output.writeInt(this.height);
        output.writeInt(this.tileX);
        output.writeInt(this.offsetX);
        output.writeInt(this.tileY);
        output.writeInt(this.offsetY);
    }

    /**
     * Computes the start tile and start offset of the top-left corner of the
     * viewport from its center, stepping back one tile at a time while the
     * offset is positive.
     */
    private void computeStartOffsets() {
        // Refresh startTileX and startOffsetX (used for tile-specific
        // rendering)
        this.startTileX = this.tileX;
        // Width 240 and offset 100 give 20, so the start moves back one tile to offset -236.
        this.startOffsetX = (this.width / 2) - this.offsetX;
        // The loop stops at tile 0, so near the map edge the offset can stay positive.
        while (startOffsetX > 0 && this.startTileX > 0) {
        	startOffsetX -= TileCoord.tileWidth();
        	startTileX--;
        }
        
        // Refresh startTileY and startOffsetY (used for tile-specific
        // rendering)
        this.startTileY = this.tileY;
        this.startOffsetY = (this.height / 2) - this.offsetY;
        while (startOffsetY > 0 && startTileY > 0) {
        	startOffsetY -= TileCoord.tileHeight();
        	startTileY--;
        }
    }

    /**
     * Recomputes the center tile and offset values from the start tile and
     * start offset values.
     */
    private void normalizeTile() {
        int accumX = (this.width / 2) - this.startOffsetX;

        // With startOffset -236 and width 240, accum is 356, so the center is one tile further on
        // at offset 100.
        this.tileX = this.startTileX + (accumX / TileCoord.tileWidth());

        this.offsetX = accumX - ((tileX - this.startTileX) * TileCoord.tileWidth());

        int accumY = (this.height / 2) - this.startOffsetY;

        this.tileY = this.startTileY + (accumY / TileCoord.tileHeight());
        
        this.offsetY = accumY - ((tileY - this.startTileY) * TileCoord.tileHeight());
    }

    /**
     * Pans viewport the given number of pixels in X- and Y-direction.
     * 
     * @param dx the number of pixels to pan in x-direction.
     * @param dy the number of pixels to pan in y-direction.
     */
    public final void pan(int dx, int dy) {
        // Panning moves content opposite to dx. At most one tile carry is applied, so a single pan
        // must be smaller than one tile.
        this.startOffsetX -= dx;

        // Check if we must reset X offset value
        if (startOffsetX <= -TileCoord.tileWidth()) {
            this.startOffsetX += TileCoord.tileWidth();
            this.startTileX++;
        } else if (startOffsetX > 0) {
        	this.startOffsetX -= TileCoord.tileWidth();
        	this.startTileX--;
        }
        
        this.startOffsetY -= dy;

        // Check if we must reset Y offset value
        if (this.startOffsetY <= -(TileCoord.tileHeight())) {
            this.startOffsetY += TileCoord.tileHeight();
            this.startTileY++;
        } else if (startOffsetY > 0) {
        	this.startOffsetY -= TileCoord.tileHeight();
        	this.startTileY--;
        }

        normalizeTile();
    }
    
    public final void zoomIn() {
        int tX, tY, oX, oY;
        // At the next zoom each tile splits in two. An offset of 200 becomes tile 2x+1 with offset
        // (200-128)*2 = 144.
        if (offsetX < TileCoord.tileWidth() / 2) {
            // The offset is smaller than half the range
            tX = tileX * 2;
            oX = offsetX;
        } else {
            // The offset is greater than half the range, lets slide to one unit
            // higher
            tX = (tileX * 2) + 1;
            oX = offsetX - (TileCoord.tileWidth() / 2);
        }
        offsetX = oX * 2;
        tileX = tX;

        // Zoom Y axis
        if (offsetY < TileCoord.tileHeight() / 2) {
            // The offset is smaller than half the range
            tY = tileY * 2;
            oY = offsetY;
        } else {
            // The offset is greater than half the range, lets slide to one unit
            // higher
            tY = (tileY * 2) + 1;
            oY = offsetY - (TileCoord.tileHeight() / 2);
        }
        offsetY = oY * 2;
        tileY = tY;
        
        // Recompute the startTileX and startTileY
        computeStartOffsets();
    }

    public final void zoomOut() {
        // If the tile is even, halve the offset directly,
        // else add half a tile to the halved offset

        int oX, oY;

        // Zoom X axis
        if (tileX % 2 == 0) {
            // Odd tiles are the right half of their parent: tile 5 with offset 100 becomes tile 2
            // with offset 128 + 50 = 178.
            oX = offsetX / 2;
        } else {
            oX = (TileCoord.tileWidth() / 2) + (offsetX / 2);
        }
        offsetX = oX;
        tileX = tileX / 2;

        // Zoom Y axis
        if (tileY % 2 == 0) {
            oY = offsetY / 2;
        } else {
            oY = (TileCoord.tileHeight() / 2) + (offsetY / 2);
        }
        offsetY = oY;
        tileY = tileY / 2;
        
        // Recompute the startTileX and startTileY
        computeStartOffsets();
    }
    
    /**
     * Retrieves a STRING REPRESENTATION of this ViewPort.
     *
     * @return a string representation of this object.
     */
    public final String toString() {
        return "tile_x_center=" + this.tileX + "\n" + "tile_x_center_offset="
                + this.offsetX + "\n" + "tile_y_center=" + this.tileY + "\n"
                + "tile_y_center_offset=" + this.offsetY + "\n";
    }
}
