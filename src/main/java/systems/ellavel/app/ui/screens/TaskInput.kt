package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.TaskItem

/** What the task form edits: the task itself (a blank id for a new one), as TasksScreen holds it. */
typealias TaskInput = TaskItem
