/*
 * Holds one service entry's icon, title, route code and URL, status and counts.
 */
package com.ixvovik.driver.bean

class UserServiceList(
  var id:Int= 0,
  var icon:String = "",
  var title:String = "",
  var routeCode:Int = 0,
  var routeUrl:String = "",
  var status:Int = 0,
  var remark:String = "",
  var messageInfoNum:Int = 0,
  var count:Int=0
)
