public final class Preferences {

   public byte level;

   public int points;

   /** Starts the progress at a level, with no points */
   public final void setLevel(byte level) {
      this.level = level;
      this.points = 0;
   }

   /**
    * With add false the points are set outright; with add true they are added.
    */
   public final void grant(short points, boolean add) {
      this.points = add ? this.points + points : points;
   }

   public final void commit() {
      GameCanvas.instance.intro.save();
   }
}
