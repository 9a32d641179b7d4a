/*
 * Serves the root URL by rendering the "calendar" view, after adding the "calendar" script link,
 * with "&v=1" appended, to the model.
 */
package com.valdador.calendar.web;

import com.valdador.pwfl.web.ui.WebScripts;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class IndexController {
    @RequestMapping("/")
    public String index(Model model) {
        model.addAttribute("calendarsScripts", WebScripts.Link.fragment("calendar", true) + "&v=1");
        return "calendar";
    }
}
