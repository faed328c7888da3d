/*
 * Empty class with no members or behavior.
 */
package com.torderix.demo.EditImage;

public class EditImageNavigationBar  {

}
