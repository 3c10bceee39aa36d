/*
 * Lazily created process-wide logger. Each static helper maps its call to a level of 1, 2, 4, 8 or
 * 16 and funnels into the instance method a(int, ...). That method passes every record to e.a, and
 * also to the instance's writer b when d.a.a(c.c, level) allows it. The writers of all instances
 * are built over the shared c_2, which the static block creates from c's settings and the
 * directory chosen by c(). b() tears the current instance down.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

public class f
{
  public static f a_3 = null;
  public static final String d_3 = c.a;
  protected static final b c_2;
  protected a b = new a(f.c_2);
  
  /**
   * Runs during class initialisation, before any constructor, so c_2 already exists when the field
   * initialiser of the first instance wraps it.
   */
  static
  {
    int s = c.s;
    long t = c.t;
    File file = c();
    c_2 = new b(file, s, c.m, c.n, c.h, c.o, 10, c.k, t);
  }
  
  private f() {}
  
  /**
   * The second null check under the class lock stops two threads that both saw null from building
   * two instances.
   */
  public static f a()
  {
    if (a_3 == null) {
      synchronized (f.class)
      {
        if (a_3 == null) {
          a_3 = new f();
        }
      }
    }
    return a_3;
  }
  
  public static final void a(String tag, String msg)
  {
    a().a(1, tag, msg, null);
  }
  
  public static final void b(String tag, String msg)
  {
    a().a(2, tag, msg, null);
  }
  
  public static final void a(String tag, String msg, Throwable throwable)
  {
    a().a(2, tag, msg, throwable);
  }
  
  public static final void c(String tag, String msg)
  {
    a().a(4, tag, msg, null);
  }
  
  public static final void d(String tag, String msg)
  {
    a().a(8, tag, msg, null);
  }
  
  public static final void e(String tag, String msg)
  {
    a().a(16, tag, msg, null);
  }
  
  public static final void b(String tag, String msg, Throwable throwable)
  {
    a().a(16, tag, msg, throwable);
  }
  
  /**
   * Calls d() on the current instance, creating one if none exists, then clears a_3 so that the
   * next a() builds a fresh writer over the same c_2.
   */
  public static void b()
  {
    synchronized (f.class)
    {
      a().d();
      if (a_3 != null) {
        a_3 = null;
      }
      return;
    }
  }
  
  /**
   * The folder name is the package name, or "default" when it is empty, placed under c.i. External
   * storage is used only when d.c.b() returns info whose c() exceeds c.l; otherwise the folder
   * goes under the app files directory.
   */
  protected static File c()
  {
    String packageName = Global.getPackageName();
    String dirName = TextUtils.isEmpty(packageName) ? "default" : packageName;
    String path = c.i + File.separator + dirName;
    d.d_2 storageInfo = d.c.b();
    boolean bool = false;
    if (storageInfo != null)
    {
      if (storageInfo.c() > c.l) {
        bool = true;
      }
    }
    if (bool) {
      return new File(Environment.getExternalStorageDirectory(), path);
    }
    return new File(Global.getFilesDir(), path);
  }
  
  /**
   * After b is cleared, a(int, ...) still reaches e.a but returns before writing, and a repeated
   * call does nothing.
   */
  protected void d()
  {
    if (this.b != null)
    {
      this.b.a();
      this.b.b();
      this.b = null;
    }
  }
  
  protected void a(int level, String tag, String msg, Throwable throwable)
  {
    e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
    if (d.a.a(c.c, level))
    {
      if (this.b == null) {
        return;
      }
      this.b.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
    }
  }
}
