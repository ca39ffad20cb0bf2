/*
 * Holds two mutable ints, and swap exchanges them in place through a temporary.
 */
package app.util.pair;

public class IntPair
{
  
  public int first;
  
  public int second;
  
  public IntPair() {}
  
  public void swap()
  {
    int i = this.first;
    this.first = this.second;
    this.second = i;
  }

  public IntPair(int first, int second)
  {
    this.first = first;
    this.second = second;
  }
}
